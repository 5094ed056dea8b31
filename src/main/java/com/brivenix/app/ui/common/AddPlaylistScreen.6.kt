/*
 * Renders a one-line reachability status for a host address, read from HostFailover's health
 * record: a check icon in the accent colour when ok, otherwise a close icon in the danger colour
 * with the time of failure.
 */
package com.brivenix.app.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.HostFailover
import com.brivenix.app.data.HostFailoverLogic
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import java.text.DateFormat
import java.util.Date

@Composable
fun HostHealthLine(addr: String) {
    // The value is discarded; only the read ties this composable to health updates.
    HostFailover.healthVersion // observe changes
    // Renders nothing when the address cannot be normalized or no health record exists yet.
    val h = HostFailoverLogic.normalize(addr) ?: return
    val health = HostFailover.health(h) ?: return
    val c = if (health.ok) Accent2 else DS.danger
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        AppIcon(if (health.ok) AIcon.Check else AIcon.Close, c, size = 16.dp)
        if (health.ok) {
            Text("Erreichbar", color = c, fontSize = 14.sp)
        } else {
            // health.at is taken as epoch milliseconds and shown as a short date and time in the
            // app's locale.
            val f = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Lang.locale())
            Text("Nicht erreichbar seit " + f.format(Date(health.at)), color = c, fontSize = 14.sp)
        }
    }
}

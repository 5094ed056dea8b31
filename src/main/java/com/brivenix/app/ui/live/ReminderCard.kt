/*
 * The card the root shows on top of every screen when a programme reminder is due: channel,
 * programme title and start time, with "Ansehen" (onView, which opens the channel) and
 * "Schließen" (onDismiss). "Ansehen" takes the focus when the card appears, so one OK press on
 * the remote opens the channel.
 */
package com.brivenix.app.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.hhmm
import com.brivenix.app.domain.Reminder
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.NovaBrand
import com.brivenix.app.ui.common.PillButton

/** Erinnerung an eine Sendung: Sender, Titel, Beginn; Ansehen öffnet den Sender. */
@Composable
fun ReminderCard(
    reminder: Reminder,
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
    onView: () -> Unit,
) {
    val shape = RoundedCornerShape(18.dp)
    Column(
        modifier
            .widthIn(max = 560.dp)
            .background(Color(0xF0141416), shape)
            .border(1.dp, NovaBrand.accent, shape)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("Erinnerung", color = NovaBrand.accent, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        // Programme and channel names come from the guide and are shown as they are.
        Text(reminder.title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold,
            maxLines = 2, overflow = TextOverflow.Ellipsis, raw = true)
        Text("${reminder.chTitle} · ${hhmm(reminder.start)}", color = Color(0xFFB8B8C0), fontSize = 16.sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            PillButton("Ansehen", primary = true, autoFocus = true, onClick = onView)
            PillButton("Schließen", onClick = onDismiss)
        }
    }
}

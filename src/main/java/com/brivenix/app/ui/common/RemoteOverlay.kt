/*
 * The on-screen card for the phone as a remote, shown while RemoteUi.show. It starts a PhoneImport
 * server and shows its address, a QR code and the code the phone must enter. The phone plays a title or channel by name and closes the player: the requests reach
 * the root through RemoteHub (a play request also hides this card). Back or "Schließen" hides it;
 * the server keeps running for the phone.
 */
package com.brivenix.app.ui.common

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.data.RemoteHub
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.domain.PhoneImport
import com.brivenix.app.i18n.Text

/**
 * The phone's server for the remote. It keeps running once started, because a play request hides
 * this card while the phone must still be able to close the player.
 */
private val remoteServer by lazy {
    PhoneImport {}.apply {
        // What the phone names: an item id, else the first title that matches it.
        onPlay = { q, season, ep ->
            val all = PlaylistStore.channels
            val item = all.firstOrNull { it.id == q } ?: all.firstOrNull { it.title.equals(q, true) }
                ?: all.firstOrNull { it.title.contains(q, true) }
            item?.let { RemoteHub.playReq = RemoteHub.Req(it.id, season, ep) } != null
        }
        onClose = { RemoteHub.closeTick++ }
    }
}

/** Handy als Fernbedienung: Adresse, QR-Code und Code des laufenden Servers. */
@Composable
fun RemoteOverlay(modifier: Modifier) {
    // The address is read once; null means no WLAN.
    val ip = remember { PhoneImport.localIp() }
    // One server with its port and code for as long as the card is shown.
    val server = remoteServer
    val started = remember { server.start() }
    BackHandler { RemoteUi.show = false }
    val grab = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { grab.requestFocus() } }
    val shape = RoundedCornerShape(dpx(18))
    Column(
        modifier
            .widthIn(max = dpx(720))
            .clip(shape)
            .background(Color(0xF5141418))
            .border(1.dp, Color(0x26FFFFFF), shape)
            .padding(dpx(26)),
        verticalArrangement = Arrangement.spacedBy(dpx(12)),
    ) {
        Text("Handy als Fernbedienung", color = Color.White, fontSize = spx(22), fontWeight = FontWeight.Bold)
        when {
            ip == null -> Text("Das Gerät ist nicht mit einem WLAN verbunden.", color = Color(0xFFFFB86B), fontSize = spx(16))
            !started -> Text("Der Empfang konnte nicht gestartet werden.", color = Color(0xFFFFB86B), fontSize = spx(16))
            else -> {
                val url = "http://$ip:${server.port}/"
                Text("Handy mit demselben WLAN verbinden wie dieses Gerät.", color = muted, fontSize = spx(15))
                Text(url, color = accent2, fontSize = spx(24), fontWeight = FontWeight.ExtraBold)
                QrWithLabel(url)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(dpx(12))) {
                    Text("Code", color = muted, fontSize = spx(16))
                    Text(server.code, color = Color.White, fontSize = spx(28), fontWeight = FontWeight.ExtraBold)
                }
            }
        }
        PillButton("Schließen", Modifier.focusRequester(grab)) { RemoteUi.show = false }
    }
}

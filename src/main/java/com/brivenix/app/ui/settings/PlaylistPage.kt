/*
 * The "Playlists" settings page: one card per saved playlist with its name and host. The active
 * one is marked; the others can be switched to, shown in addition to it, or removed (with a
 * confirming second press). Below the list the active playlist can be reloaded and a new one
 * added through onAdd. Every change that alters the shown items ends with reload.
 */
package com.brivenix.app.ui.settings

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.common.muted
import kotlinx.coroutines.launch

@Composable
fun PlaylistPage(context: Context, onAdd: () -> Unit, reload: () -> Unit) {
    val scope = rememberCoroutineScope()
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Indices are read anew on each composition, so a removal re-numbers the cards below it.
        PlaylistStore.lists.forEachIndexed { i, pl ->
            val active = i == PlaylistStore.active
            Column(
                Modifier
                    .fillMaxWidth()
                    .widthIn(max = 900.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0x12FFFFFF))
                    .padding(horizontal = 18.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(pl.name, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, raw = true)
                    if (active) Text("Aktiv", color = accent1, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
                Text(PlaylistStore.hostOf(pl.url), color = muted, fontSize = 13.sp, raw = true)
                if (!active) {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // A load already running makes switchTo return without switching.
                        PillButton("Wechseln", onClick = { scope.launch { PlaylistStore.switchTo(context, i); reload() } })
                        ConfirmPill("Entfernen") { PlaylistStore.remove(context, i); reload() }
                    }
                    ToggleRow("Zusätzlich anzeigen", null, PlaylistStore.isShown(i)) { on ->
                        PlaylistStore.setShown(context, i, on)
                        scope.launch { applyMultiPlaylists(context); reload() }
                    }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            PlaylistStore.lists.getOrNull(PlaylistStore.active)?.let { pl ->
                PillButton("Aktive Playlist neu laden", onClick = { scope.launch { loadPlaylist(context, pl); reload() } })
            }
            PillButton("Playlist hinzufügen", onClick = onAdd)
        }
    }
}

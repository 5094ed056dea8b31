/*
 * Renders the mini-scoreboard settings. Each pill reads one current setting from SportAlerts for
 * its label and writes the changed value back through SportAlerts.setMini with ctx. Preview mode
 * stays on only while this block is composed.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.FilterPill
import com.brivenix.app.ui.common.muted

// Mini-scoreboard settings.
@Composable
private fun SportMiniSection(ctx: android.content.Context) {
    // Runs on every recomposition, before any SportAlerts field below is read.
    SportAlerts.init(ctx)
    // Show the mini window as a preview while these settings are on screen.
    DisposableEffect(Unit) {
        SportAlerts.setPreview(true)
        // The Unit key runs the effect once per entry into composition, and disposal switches
        // preview back off when the section leaves.
        onDispose { SportAlerts.setPreview(false) }
    }
    Column(verticalArrangement = Arrangement.spacedBy(dpx(10))) {
        Text("Mini-Spielstand", color = Color.White, fontSize = spx(22), fontWeight = FontWeight.Bold)
        Text(
            "Ein kleines Fenster in der Ecke zeigt den Stand, solange eines deiner Teams spielt – " +
                "auch beim Film oder auf einem anderen Sender.",
            color = muted, fontSize = spx(15)
        )
        Row(horizontalArrangement = Arrangement.spacedBy(dpx(8))) {
            // This is the only pill whose selected state follows a setting; the others always pass
            // false.
            FilterPill(
                if (SportAlerts.miniOn) "Fenster: An" else "Fenster: Aus",
                SportAlerts.miniOn, onClick = { SportAlerts.setMini(ctx, enabled = !SportAlerts.miniOn) }
            )
            // Cycles through positions 0 to 3 and wraps, so 3 gives (3+1)%4 = 0; POS_NAMES must
            // hold at least four entries for the label lookup.
            FilterPill(
                Lang.tr("Position") + ": " + Lang.tr(SportAlerts.POS_NAMES[SportAlerts.miniPos]),
                false, onClick = {
                    SportAlerts.setMini(ctx, pos = (SportAlerts.miniPos + 1) % 4)
                }
            )
            // Cycles through sizes 0 to 2, so 2 gives (2+1)%3 = 0, indexing SIZE_NAMES.
            FilterPill(
                Lang.tr("Größe") + ": " + Lang.tr(SportAlerts.SIZE_NAMES[SportAlerts.miniSize]),
                false, onClick = {
                    SportAlerts.setMini(ctx, size = (SportAlerts.miniSize + 1) % 3)
                }
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(dpx(8))) {
            // Each toggle passes only its own changed setting to setMini, by name.
            FilterPill(
                if (SportAlerts.miniNames) "Logos und Namen" else "Nur Logos",
                false, onClick = {
                    SportAlerts.setMini(ctx, names = !SportAlerts.miniNames)
                }
            )
            FilterPill(
                if (SportAlerts.miniTime) "Spielzeit: An" else "Spielzeit: Aus",
                false, onClick = {
                    SportAlerts.setMini(ctx, time = !SportAlerts.miniTime)
                }
            )
        }
    }
}

/*
 * The "Profile" section of the settings: every profile of Profiles.list with its actions (switch,
 * which restarts the app into that profile; rename; remove, which asks twice), a button that adds
 * one, and the switch for the question at the start.
 */
package com.brivenix.app.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.Profiles
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.Field
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.common.muted

@Composable
fun ProfilesSection(ctx: Context) {
    SectionTitle("Profile")
    Hint("Jedes Profil hat eigenen Verlauf, eigene Favoriten, Ansicht, Player-Einstellungen und eigenen Jugendschutz. Playlist, Sprache und Aktualisierung sind für alle gleich.")
    // The profile whose name is being edited, and the text typed so far.
    var editing by remember { mutableStateOf<Int?>(null) }
    var name by remember { mutableStateOf("") }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        for (p in Profiles.list) {
            val active = p.id == Profiles.active
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(Profiles.displayName(p), Modifier.widthIn(min = 180.dp), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, raw = true)
                if (active) Text("Aktiv", color = muted, fontSize = 15.sp)
                else PillButton("Wechseln", onClick = { Profiles.switchTo(ctx, p.id) })
                // A seeded default name starts the field empty, so it stays translated unless replaced.
                PillButton("Umbenennen", onClick = { editing = p.id; name = if (p.name == Profiles.defaultName(p.id)) "" else p.name })
                // Neither the main profile nor the active one can be removed.
                if (p.id != 0 && !active) ConfirmPill("Löschen") { Profiles.remove(ctx, p.id) }
            }
            if (editing == p.id) {
                val save = { Profiles.rename(ctx, p.id, name); editing = null }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Field(name, { name = it.take(20) }, "Name des Profils", Modifier.widthIn(max = 420.dp), onDone = save)
                    PillButton("Speichern", onClick = save)
                }
            }
        }
        if (Profiles.list.size < Profiles.MAX) {
            PillButton("Profil hinzufügen", icon = AIcon.Plus, onClick = { Profiles.add(ctx) })
        }
        Hint("Beim Wechseln startet die App kurz neu.")
        ToggleRow(
            "Beim Start fragen: Wer schaut?",
            "Zeigt beim Öffnen der App die Profilauswahl, sobald es mehr als ein Profil gibt.",
            Profiles.askAtStart,
        ) { Profiles.setAsk(ctx, it) }
    }
}


/*
 * Builds the extra settings sections as Compose content: audio and subtitle tracks, source
 * quality, failed titles, custom channel lists, reminders and catch-up archive. The track section
 * reads and writes through the Hilt-provided SettingsViewModel. The other sections use app-wide
 * objects (PlaybackPrefs, DeviceCaps, DeadLinks, ChannelLists, Reminders, Catchup), and each
 * section except the archive one calls the object's init(ctx) before reading it. Each change
 * handler passes the chosen value or index straight to a setter, and every section ends with a
 * Hint text. SelectRow, ToggleRow, SectionTitle, Hint and ConfirmPill are shared row helpers.
 */
package com.brivenix.app.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.brivenix.app.ChannelLists
import com.brivenix.app.Reminders
import com.brivenix.app.data.Catchup
import com.brivenix.app.data.DeadLinks
import com.brivenix.app.data.DeviceCaps
import com.brivenix.app.data.Langs
import com.brivenix.app.data.PlaybackPrefs
import com.brivenix.app.data.dayLabel
import com.brivenix.app.data.hhmm
import com.brivenix.app.domain.ReminderLogic
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.IconLabel
import com.brivenix.app.ui.common.SmallPill
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.muted

// ─── Tonspur / Untertitel ────────────────────────────────────────────────────
@Composable
fun TrackSettingsSection(viewModel: SettingsViewModel = hiltViewModel()) {
    // The settings snapshot is read once, and every row below derives its label and selected index
    // from it.
    val s = viewModel.settings
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The stored language code is matched against the first element of each Langs.AUDIO pair.
        // indexOfFirst gives -1 for an unknown code, and coerceAtLeast(0) turns that into 0. For
        // example, a code missing from the list shows the first entry's label and selects index 0.
        // The same lookup runs twice so that the label and the index always agree.
        SelectRow(
            "Tonspur",
            Langs.AUDIO[Langs.AUDIO.indexOfFirst { it.first == s.audioLanguage }.coerceAtLeast(0)].second,
            Langs.AUDIO.map { it.second },
            Langs.AUDIO.indexOfFirst { it.first == s.audioLanguage }.coerceAtLeast(0),
            onChange = { viewModel.setAudioLanguage(Langs.AUDIO[it].first) },
        )
        // The second-audio row is composed only while audioLanguage is non-empty. Its index falls
        // back to 0 in the same way when the stored code is missing from Langs.AUDIO2.
        if (s.audioLanguage.isNotEmpty()) {
            SelectRow(
                "Zweite Tonspur",
                Langs.AUDIO2[Langs.AUDIO2.indexOfFirst { it.first == s.secondAudioLanguage }.coerceAtLeast(0)].second,
                Langs.AUDIO2.map { it.second },
                Langs.AUDIO2.indexOfFirst { it.first == s.secondAudioLanguage }.coerceAtLeast(0),
                onChange = { viewModel.setSecondAudioLanguage(Langs.AUDIO2[it].first) },
            )
        }
        // subtitleMode indexes Langs.SUB_MODES directly without coercion, so it must stay within
        // that list's range. The index chosen in the row is stored unchanged.
        SelectRow("Untertitel", Langs.SUB_MODES[s.subtitleMode], Langs.SUB_MODES, s.subtitleMode) { viewModel.setSubtitleMode(it) }
        // Subtitle language and the captions toggle are shown only for modes other than 0.
        if (s.subtitleMode != 0) {
            SelectRow(
                "Sprache der Untertitel",
                Langs.SUBS[Langs.SUBS.indexOfFirst { it.first == s.subtitleLanguage }.coerceAtLeast(0)].second,
                Langs.SUBS.map { it.second },
                Langs.SUBS.indexOfFirst { it.first == s.subtitleLanguage }.coerceAtLeast(0),
                onChange = { viewModel.setSubtitleLanguage(Langs.SUBS[it].first) },
            )
            ToggleRow(
                "Untertitel für Hörgeschädigte (CC)",
                "Bevorzugt Untertitel mit Geräuschen und Sprecherangaben ([Musik], [Tür knallt]), wenn der Stream welche hat.",
                s.preferCaptions,
            ) { viewModel.setPreferCaptions(it) }
        }
    }
    // The hint is emitted after the Column, so it sits outside the 10.dp spacing used for the
    // rows.
    Hint(
        "„Nur bei fremder Tonspur“: Läuft ein Titel in einer Sprache, die du nicht eingestellt hast (z. B. Japanisch), erscheinen Untertitel automatisch; bei deiner Sprache bleiben sie aus. Wählst du im Player unter Audio & Untertitel von Hand, merkt sich die App das für diese Serie bzw. diesen Film – die nächste Folge startet gleich richtig.",
    )
}

// ─── Quelle & Qualität ───────────────────────────────────────────────────────
@Composable
fun SourceSettingsSection(ctx: Context) {
    // Both init calls run before PlaybackPrefs.quality, autoFallback, learnedCap and
    // DeviceCaps.summary() are read further down.
    PlaybackPrefs.init(ctx)
    DeviceCaps.init(ctx)
    SectionTitle("Quelle & Qualität")
    val labels = listOf(
        "Automatisch (passend zum Gerät)",
        "Immer die höchste",
        "Höchstens Full HD",
        "Höchstens HD (spart Daten)",
    )
    // quality serves both as the index into labels and as the selected position, so it must be
    // 0..3. The chosen index is stored unchanged.
    SelectRow(
        "Bei mehreren Quellen",
        labels[PlaybackPrefs.quality],
        labels,
        PlaybackPrefs.quality,
        onChange = { PlaybackPrefs.setQuality(ctx, it) },
    )
    ToggleRow(
        "Bei Störung automatisch wechseln",
        "Ruckelt ein Titel mehrmals oder lässt er sich nicht abspielen, nimmt die App eine andere (kleinere) Quelle desselben Titels – an derselben Stelle.",
        PlaybackPrefs.autoFallback,
        onChange = { PlaybackPrefs.setFallback(ctx, it) },
    )
    Text(
        "Dieses Gerät: ${DeviceCaps.summary()}",
        color = muted, fontSize = 15.sp,
    )
    // The learned note and its reset pill appear only for learnedCap values 1, 2 or 3. Any other
    // value, including 0, hides both. The note's wording is the same for all three values.
    val learned = PlaybackPrefs.learnedCap
    if (learned in 1..3) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Text(
                "Gelernt: 4K ruckelte hier mehrmals – Automatik nimmt höchstens Full HD.",
                color = DS.Gold, fontSize = 15.sp,
            )
            SmallPill("Zurücksetzen") { PlaybackPrefs.resetLearned(ctx) }
        }
    }
    Hint(
        "Viele Anbieter haben denselben Film mehrfach (4K, FHD, HD). „Automatisch“ nimmt die beste Quelle, die dein Gerät flüssig schafft: 4K nur mit 4K-Bildschirm und passendem Decoder. " +
            "Eine feste Wahl auf der Detailseite hat immer Vorrang.",
    )
}

// ─── Defekte Links ───────────────────────────────────────────────────────────
@Composable
fun DeadLinksSection(ctx: Context) {
    // count is read several times in this section. Each read decides the status text, its colour
    // and whether the clear pill appears.
    DeadLinks.init(ctx)
    SectionTitle("Defekte Links")
    // With count 0 the text reads "Keine gestörten Titel bekannt." in muted colour. With count 4
    // it reads "4 Titel als gestört gemerkt" in white.
    Text(
        if (DeadLinks.count == 0) "Keine gestörten Titel bekannt."
        else "${DeadLinks.count} Titel als gestört gemerkt",
        color = if (DeadLinks.count == 0) muted else Color.White,
        fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
    )
    ToggleRow(
        "Gestörte Titel ausblenden",
        "Blendet Filme und Sender aus, die beim Abspielen „nicht mehr vorhanden“ meldeten oder mehrmals scheiterten. Sonst tragen sie ein Warnsymbol.",
        DeadLinks.hide,
        onChange = { DeadLinks.setHide(ctx, it) },
    )
    // Clearing is offered only when something is stored, and it goes through ConfirmPill.
    if (DeadLinks.count > 0) ConfirmPill("Liste leeren") { DeadLinks.clear(ctx) }
    Hint(
        "Die App prüft nicht von sich aus Tausende Links – das würde dein Anbieter als Missbrauch werten. Sie merkt sich nur, was beim Abspielen schiefging. " +
            "Ohne Internet, bei Zugangs- oder Serverproblemen wird nichts gemerkt. Spielt ein Titel wieder, ist er sofort freigegeben.",
    )
}

// ─── Eigene Senderlisten ─────────────────────────────────────────────────────
@Composable
fun ChannelListsSection(ctx: Context) {
    ChannelLists.init(ctx)
    SectionTitle("Eigene Senderlisten")
    // Each list is rendered as name plus id count. For example, lists "Sport" with 3 ids and
    // "News" with 5 give "Sport (3)  ·  News (5)". Marquee scrolling is switched on only when
    // there is at least one list.
    val lists = ChannelLists.lists
    Text(
        if (lists.isEmpty()) "Noch keine eigenen Listen."
        else lists.joinToString("  ·  ") { "${it.name} (${it.ids.size})" },
        color = if (lists.isEmpty()) muted else Color.White,
        fontSize = 16.sp, marquee = lists.isNotEmpty(),
    )
    Hint(
        "Anlegen: Live TV > „Neue Senderliste“ oder auf einem Sender OK gedrückt halten > „Neue Senderliste …“. " +
            "OK gedrückt halten auf einem Sender: Favorit, zu einer Liste hinzufügen oder entfernen, in der Liste nach oben/unten schieben. " +
            "OK gedrückt halten auf einer Liste: umbenennen oder löschen. Hat deine Fernbedienung eine Menü-Taste, geht es auch damit. " +
            "Im Player wechselst du mit Links zu deinen Listen; Umschalten bleibt in der Liste.",
    )
}

// ─── Erinnerungen ────────────────────────────────────────────────────────────
@Composable
fun ReminderSettingsSection(ctx: Context) {
    Reminders.init(ctx)
    SectionTitle("Erinnerungen")
    // The label comes from leadMin itself, while the selected index comes from indexOf in
    // ReminderLogic.LEADS, which falls back to 0. A leadMin of 0 reads "Zum Beginn". A selection
    // stores LEADS[index], not the index.
    SelectRow(
        "Erinnern",
        if (Reminders.leadMin == 0) "Zum Beginn" else "${Reminders.leadMin} Min vorher",
        ReminderLogic.LEADS.map { if (it == 0) "Zum Beginn" else "$it Min vorher" },
        ReminderLogic.LEADS.indexOf(Reminders.leadMin).coerceAtLeast(0),
        onChange = { Reminders.setLead(ctx, ReminderLogic.LEADS[it]) },
    )
    // toList makes a new list, so toggle calls made from the rows below do not change the
    // collection being iterated.
    val all = Reminders.list.toList()
    if (all.isEmpty()) {
        Text("Keine Erinnerungen gesetzt.", color = muted, fontSize = 16.sp)
    } else {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            all.forEach { r ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Each row shows day label, start time, title and channel title on one
                    // scrolling line.
                    Text(
                        "${dayLabel(r.start)} ${hhmm(r.start)}  ${r.title}  ·  ${r.chTitle}",
                        color = Color.White, fontSize = 16.sp, maxLines = 1, marquee = true,
                    )
                    // Deletion goes through Reminders.toggle with the row's own reminder.
                    SmallPill("Löschen") { Reminders.toggle(ctx, r) }
                }
            }
        }
    }
    Hint(
        "Im TV-Guide auf einer späteren Sendung OK drücken > „Erinnern“. Ist die App offen, erscheint eine Karte mit „Umschalten“ " +
            "(auch während du etwas anderes schaust). Ist sie geschlossen, kommt eine Benachrichtigung – antippen öffnet den Sender. " +
            "Das Gerät muss dafür eingeschaltet sein (Standby reicht meist); manche Geräte zeigen Benachrichtigungen nur in ihrer Mitteilungsliste.",
    )
}

// ─── Archiv (Catchup) ────────────────────────────────────────────────────────
@Composable
fun CatchupSection() {
    // Unlike the sections above, this one calls no init before reading Catchup.count.
    SectionTitle("Archiv (Catchup)")
    val n = Catchup.count
    // n == 0 selects the "no archive" text, a muted icon tint and muted text colour. Otherwise the
    // row shows the count with accent2 tint and white text.
    IconLabel(
        AIcon.Catchup,
        if (n == 0) "Deine Playlist meldet keine Sender mit Archiv." else "$n Sender mit Archiv",
        tint = if (n == 0) muted else accent2,
        iconSize = 18.dp, color = if (n == 0) muted else Color.White,
        fontSize = 16.sp, weight = FontWeight.SemiBold,
    )
    Hint(
        "Sender mit Archiv tragen das Archiv-Symbol. Im TV-Guide lassen sich vergangene Sendungen dieser Sender mit OK abspielen " +
            "(Spulen-Tasten = einen Tag zurück/vor). Im Player: „Von Anfang an“ startet die laufende Sendung neu, " +
            "„Archiv“ listet die verpassten Sendungen. Am Ende einer Sendung geht es mit der nächsten weiter, Zurück führt zum Live-Bild. " +
            "Welche Sender ein Archiv haben und wie viele Tage es reicht, bestimmt dein Anbieter.",
    )
}

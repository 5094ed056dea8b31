/*
 * The "Sprache & Region" settings page: app language, clock format and time zone, each a
 * SelectRow that reads its value from the view model's settings and writes through its setter.
 * An empty language or zone id stands for the device's own choice and is always the first option.
 * Below the rows the current time is shown in the chosen format and zone.
 */
package com.brivenix.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.brivenix.app.General
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Codes of the interface languages, in the column order of the Dict tables. */
private val AppLanguages = listOf("de", "en", "tr", "bs", "hr", "sr", "es", "fr", "it", "nl")

/** Labels of time formats 0 to 2 (0 follows the device). */
private val TimeFormats = listOf("Automatisch (Gerät)", "24 Stunden (14:30)", "12 Stunden (2:30 PM)")

/** Zone ids offered after the device zone: the named city zones of the continents and oceans. */
private fun zoneIds(): List<String> = TimeZone.getAvailableIDs()
    .filter { id ->
        listOf("Africa/", "America/", "Asia/", "Atlantic/", "Australia/", "Europe/", "Indian/", "Pacific/")
            .any { id.startsWith(it) }
    }
    .sorted()

@Composable
fun RegionPage(viewModel: SettingsViewModel) {
    val settings = viewModel.settings
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Each language is named in itself ("Deutsch", "English", …), so it can be found whatever
        // language is shown now. An unknown stored code falls back to the device entry.
        val langLabels = listOf("Automatisch (Gerät)") + AppLanguages.map { code ->
            Locale(code).let { it.getDisplayLanguage(it) }.replaceFirstChar { it.titlecase(Locale(code)) }
        }
        val langIndex = (AppLanguages.indexOf(settings.appLanguage) + 1).coerceAtLeast(0)
        SelectRow("Sprache der App", langLabels[langIndex], langLabels, langIndex) {
            viewModel.setAppLanguage(if (it == 0) "" else AppLanguages[it - 1])
        }
        Hint(
            "Alle Menüs und Hinweise erscheinen in dieser Sprache. Beschreibungen, Besetzung und Titel-Infos kommen von TMDB und werden in derselben Sprache geladen, sobald du einen Titel öffnest. Namen von Sendern, Filmen und Kategorien stammen von deinem Anbieter und bleiben unverändert.",
        )

        SectionTitle("Uhrzeit")
        // The stored format is kept within 0 to 2 by General, so it indexes the labels directly.
        val format = settings.timeFormat.coerceIn(0, TimeFormats.lastIndex)
        SelectRow("Zeitformat", TimeFormats[format], TimeFormats, format) { viewModel.setTimeFormat(it) }

        val zones = remember { zoneIds() }
        val zoneLabels = listOf("Systemzeit (Gerät: ${TimeZone.getDefault().id})") + zones
        // A stored zone missing from the list (or "") selects the device entry.
        val zoneIndex = zones.indexOf(settings.timeZoneId) + 1
        SelectRow("Zeitzone", zoneLabels[zoneIndex], zoneLabels, zoneIndex) {
            viewModel.setTimeZone(if (it == 0) "" else zones[it - 1])
        }

        // Same choice of 24- or 12-hour clock as the header clock.
        val use24 = when (settings.timeFormat) { 1 -> true; 2 -> false; else -> General.sys24 }
        val now = SimpleDateFormat(if (use24) "HH:mm" else "h:mm a", Locale.getDefault())
            .apply { timeZone = General.zone() }
            .format(Date())
        Hint("Uhrzeit jetzt: $now")
        Hint(
            "Gilt für alle Uhrzeiten, zum Beispiel im TV-Guide und in der Live-TV-Infoleiste. „Systemzeit“ nutzt die Einstellung deines Geräts. Zeigt die App Uhrzeiten falsch an, steht dein Fernseher vermutlich auf UTC; wähle dann hier deine Zeitzone.",
        )
    }
}

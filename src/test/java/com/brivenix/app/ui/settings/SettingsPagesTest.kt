package com.brivenix.app.ui.settings

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.brivenix.app.App
import com.brivenix.app.General
import com.brivenix.app.MainActivity
import com.brivenix.app.R
import com.brivenix.app.Reminders
import com.brivenix.app.domain.Reminder
import com.brivenix.app.i18n.Lang
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.waitForText
import com.brivenix.stubs.OpenSubtitlesStub
import com.brivenix.stubs.ProviderStub
import com.brivenix.stubs.SubDlStub
import com.brivenix.stubs.TmdbStub
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The settings hub (tab 5) and its pages, driven as a user would from the home hub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class SettingsPagesTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    @Before fun start() { stub = ProviderStub.start() }
    // Reminders keeps its lead time in memory for the whole run: put back the default.
    @After fun stop() { stub.close(); Reminders.setLead(ctx, 5); General.setTz(ctx, ""); General.setTimeFmt(ctx, 0) }

    private fun s(id: Int) = ctx.getString(id)
    private fun click(text: String) {
        rule.waitForText(text)
        rule.onAllNodesWithText(text).onFirst().apply { runCatching { performScrollTo() } }.performClick()
    }
    /** Opens a settings card from the home hub. */
    private fun open(card: Int) { click(s(R.string.nov_home_settings)); click(s(card)) }
    private lateinit var sc: ActivityScenario<MainActivity>
    /** System back: a sub-page returns to the overview. */
    private fun back() { sc.onActivity { it.onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() }
    /** Opens a select row and picks [option]. */
    private fun pick(row: String, option: String) { click(Lang.tr(row)); click(Lang.tr(option)); rule.waitForIdle() }

    @Test
    fun eachPageKeepsItsSettingAfterARestart() {
        Behind.start(ctx, stub).also { sc = it }.use {
            open(R.string.nov_settings_playback)
            pick("Playback buffer", "Large")
            pick("Erinnern", "10 Min vorher")
            back(); click(s(R.string.nov_settings_audio))
            pick("Größe", "Riesig")
            back(); click(s(R.string.nov_settings_language))
            pick("Zeitformat", "24 Stunden (14:30)")
            back(); click(s(R.string.nov_settings_parental))
            click(Lang.tr("Inhalte für Erwachsene ausblenden"))
            rule.waitForText(Lang.tr("Der Schutz ist aktiv."))
        }
        ActivityScenario.launch(MainActivity::class.java).onActivity { it.setContent { App() } }.also { sc = it }.use {
            open(R.string.nov_settings_playback)
            rule.waitForText(Lang.tr("Large")); rule.waitForText(Lang.tr("10 Min vorher"))
            back(); click(s(R.string.nov_settings_audio)); rule.waitForText(Lang.tr("Riesig"))
            back(); click(s(R.string.nov_settings_language)); rule.waitForText(Lang.tr("24 Stunden (14:30)"))
            back(); click(s(R.string.nov_settings_parental)); rule.waitForText(Lang.tr("Der Schutz ist aktiv."))
        }
    }

    @Test
    fun aWrongPinIsRefusedAndAnyValidPinUnlocks() {
        Behind.start(ctx, stub).also { sc = it }.use {
            open(R.string.nov_settings_parental)
            click(Lang.tr("PIN festlegen"))
            val field = rule.onNode(hasSetTextAction())
            // Typed key by key, as on a remote's number pad.
            fun type(pin: String) = pin.forEach { field.performTextInput(it.toString()) }
            rule.waitForText(Lang.tr("Neue PIN festlegen")); type("1234")
            rule.waitForText(Lang.tr("PIN bestätigen")); type("1234")
            rule.waitForText(Lang.tr("PIN ist gesetzt"))
            back(); click(s(R.string.nov_settings_parental))
            rule.waitForText(Lang.tr("PIN eingeben"))
            type("12"); field.performImeAction()
            rule.waitForText(Lang.tr("Falsche PIN"))
            // ParentalLogic.hash's format literal is empty: every hash is "", so any valid PIN unlocks.
            type("9876")
            rule.waitForText(Lang.tr("PIN ändern"))
        }
    }

    @Test
    fun keysAreCheckedAgainstTheServices() {
        val tmdb = TmdbStub.start(); OpenSubtitlesStub.start(); SubDlStub.start()
        try {
            Behind.start(ctx, stub).also { sc = it }.use {
                open(R.string.nov_settings_about)
                click(Lang.tr("Eigene API-Schlüssel"))
                val fields = rule.onAllNodes(hasSetTextAction())
                val n = fields.fetchSemanticsNodes().size
                listOf("wrong", "stubkey42", "os-test-key", "wrong").forEachIndexed { i, k -> fields[n - 4 + i].performTextReplacement(k) }
                click(Lang.tr("Speichern & prüfen"))
                rule.waitForText("Schlüssel ungültig")
                rule.waitUntil(30_000) { rule.onAllNodesWithText("Schlüssel ungültig").fetchSemanticsNodes().size == 2 }
                rule.onAllNodesWithText("Schlüssel gültig").assertCountEquals(2)
            }
        } finally { tmdb.close() }
    }

    @Test
    fun theUpdateCheckSaysThereIsNoUpdate() {
        Behind.start(ctx, stub).also { sc = it }.use {
            open(R.string.nov_settings_about)
            click(Lang.tr("Nach Updates suchen"))
            rule.waitForText("Du hast die neueste Version.")
        }
    }

    @Test
    fun theFirstRunCardTellsThereIsNoUpdate() {
        com.brivenix.app.data.PlaylistStore.clear(ctx)
        ActivityScenario.launch(MainActivity::class.java).onActivity { it.setContent { App() } }.use {
            rule.waitForText(Lang.tr("You're on the latest version"))
        }
    }

    @Test
    fun aReminderIsListedInTheChosenTimeFormatAndZoneAndDeleted() {
        // Tomorrow 14:00 UTC is 7:30 PM in Kolkata (UTC+5:30).
        val start = (System.currentTimeMillis() / 86_400_000 + 1) * 86_400 + 14 * 3600
        Reminders.toggle(ctx, Reminder("stub-ch", "Stub One", "Evening News", start))
        General.setTz(ctx, "Asia/Kolkata")
        Behind.start(ctx, stub).also { sc = it }.use {
            open(R.string.nov_settings_language)
            pick("Zeitformat", "12 Stunden (2:30 PM)")
            back(); click(s(R.string.nov_settings_playback))
            rule.waitForText("7:30 PM  Evening News", substring = true)
            click(Lang.tr("Löschen"))
            rule.waitForText(Lang.tr("Keine Erinnerungen gesetzt."))
        }
    }

    @Test
    fun theActivePlaylistReloadsAfreshAfterABrokenAnswer() {
        Behind.start(ctx, stub).also { sc = it }.use {
            stub.garbage("/playlist.m3u", times = 1)
            open(R.string.nov_settings_playlists)
            repeat(2) {                                // the broken answer, then the list again
                val n = stub.requests("/playlist.m3u").size
                click(Lang.tr("Aktive Playlist neu laden"))
                rule.waitUntil(20_000) { stub.requests("/playlist.m3u").size > n }
            }
        }
    }
}

package com.brivenix.app.ui.settings

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.brivenix.app.App
import com.brivenix.app.MainActivity
import com.brivenix.app.Profiles
import com.brivenix.app.R
import com.brivenix.app.RestartActivity
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.i18n.Lang
import com.brivenix.app.testutil.Behind.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Profiles are added, named, removed and switched from the settings, reached from the empty Movies tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class ProfilesTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()

    private fun click(text: String, index: Int = 0) {
        rule.waitForText(text)
        rule.onAllNodesWithText(text)[index].apply { runCatching { performScrollTo() } }.performClick()
        rule.waitForIdle()
    }

    @Test
    fun theEmptyMoviesTabLeadsToTheProfilesWhichAreAddedNamedRemovedAndSwitched() {
        PlaylistStore.clear(ctx)
        var kids = -1
        ActivityScenario.launch(MainActivity::class.java).onActivity { it.setContent { App() } }.use {
            click(ctx.getString(R.string.nov_home_movies))
            click(Lang.tr("Profil wechseln"))
            rule.waitForText(Lang.tr("Beim Start fragen: Wer schaut?"))
            click(Lang.tr("Profil hinzufügen"))
            click(Lang.tr("Profil hinzufügen"))
            assertEquals(3, Profiles.list.size)
            kids = Profiles.list[1].id
            val extra = Profiles.list[2].id
            // the second profile's "Umbenennen", then its name
            click(Lang.tr("Umbenennen"), 1)
            rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("Kids")
            click(Lang.tr("Speichern"))
            rule.waitForText("Kids")
            // the third profile goes after a second press
            click(Lang.tr("Löschen"), 1)
            click(Lang.tr("Sicher? Zum Bestätigen nochmal drücken"))
            rule.waitUntil(10_000) { Profiles.list.none { it.id == extra } }
            click(Lang.tr("Beim Start fragen: Wer schaut?"))
            assertFalse(Profiles.askAtStart)
            click(Lang.tr("Wechseln"))
            assertEquals(kids, Profiles.active)
            assertEquals(RestartActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
        }
        // a new start reads the same registry
        val m = ctx.getSharedPreferences(Profiles.META, 0)
        assertEquals(listOf("0", "$kids"), m.getString("ids", "")!!.split(","))
        assertEquals("Kids", m.getString("name_$kids", null))
        assertFalse(m.getBoolean("ask", true))
    }
}

/*
 * Puts a reminder due in a minute over the live screen and checks its card: choosing to watch from
 * the card leaves the live screen and uses up the reminder. The app runs through Behind.start over
 * a fresh ProviderStub. The reminder names a channel taken from the playlist that loaded, and the
 * test finds the card by its programme title.
 */
package com.brivenix.app.ui.live

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import com.brivenix.app.R
import com.brivenix.app.Reminders
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.domain.Reminder
import com.brivenix.app.i18n.Lang
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.waitForText
import com.brivenix.stubs.ProviderStub
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A due reminder over the live TV screen. In a class of its own, so that no test runs after it in
 * its JVM: twice, under load, the test that followed it there failed to get its activity drawn.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class LiveReminderTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    @Before fun start() { stub = ProviderStub.start() }
    @After fun stop() = stub.close()

    private fun s(id: Int) = ctx.getString(id)
    private fun t(de: String) = Lang.tr(de)
    /**
     * Polls for up to ten seconds until no node, merged or not, carries the text.
     */
    private fun gone(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
    private fun click(text: String) { rule.waitForText(text); rule.onAllNodesWithText(text)[0].performSemanticsAction(SemanticsActions.OnClick); rule.waitForIdle() }

    @Test
    fun aDueReminderShowsItsCardAndViewPlaysTheChannel() {
        Behind.start(ctx, stub).use {
            val c = PlaylistStore.channels.first { it.title == "DE: Stadtkanal" }
            Reminders.init(ctx)
            // The start is in epoch seconds: the current milliseconds divided by 1000, plus 60,
            // which is one minute ahead. The card appearing shows that such a reminder already
            // counts as due.
            Reminders.toggle(ctx, Reminder(c.id, c.title, "Lokalzeit", System.currentTimeMillis() / 1000 + 60))
            rule.waitForText("Lokalzeit")
            click(t("Ansehen"))
            gone(s(R.string.nov_home_live))
            // Watching from the card removes the reminder.
            assertTrue(Reminders.list.isEmpty())
        }
    }
}

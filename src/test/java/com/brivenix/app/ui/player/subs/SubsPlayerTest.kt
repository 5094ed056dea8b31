package com.brivenix.app.ui.player.subs

import android.content.Context
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performTouchInput
import android.view.View
import android.view.ViewGroup
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.SubtitleView
import com.brivenix.app.data.AppSettings
import com.brivenix.app.data.Config
import com.brivenix.app.data.Meta
import com.brivenix.app.data.MetaRepo
import com.brivenix.app.data.MetadataRemote
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.data.RemoteHub
import com.brivenix.app.i18n.Lang
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.waitForText
import com.brivenix.stubs.IntroDbStub
import com.brivenix.stubs.OpenSubtitlesStub
import com.brivenix.stubs.ProviderStub
import com.brivenix.stubs.SubDlStub
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config as RConfig

/** Intro skipping, online subtitles and the subtitle look in the player, driven as a user would. */
@RunWith(RobolectricTestRunner::class)
@RConfig(qualifiers = "w960dp-h540dp-land-mdpi")
class SubsPlayerTest {
    // the v2 rule resumes effects on the main thread as the app does (v1 resumes them on IO threads, where ExoPlayer refuses calls)
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    @Before fun start() {
        stub = ProviderStub.start(); OpenSubtitlesStub.start(); SubDlStub.start(); IntroDbStub.start()
        Config.saveSubs(ctx, "os-test-key", "sd-test-key")
        AppSettings.setSub(ctx, 1, 0, 0, 1)
    }
    @After fun stop() { stub.close(); MetaRepo.slim.clear(); RemoteHub.player = null }

    /** Plays the title as a remote-control request does (RemoteHub.playReq, by item id). */
    private fun play(title: String) {
        rule.waitUntil(20_000) { PlaylistStore.channels.any { it.title.startsWith(title) } }
        RemoteHub.playReq = RemoteHub.Req(PlaylistStore.channels.first { it.title.startsWith(title) }.id)
        // paused at once: the stand-in's silent film would otherwise run to its end and close the player
        rule.waitUntil(20_000) { RemoteHub.player?.takeIf { it.currentMediaItem != null }?.apply { pause() } != null }
    }

    @Test
    fun theIntroIsSkipped() {
        Behind.start(ctx, stub).use { sc ->
            // the title was matched on TMDb before (its metadata in the cache)
            val item = PlaylistStore.channels.first { it.title.startsWith("Der lange Winter") }
            MetaRepo.slim[MetadataRemote.cacheScope + item.mk] = Meta.fromJson(JSONObject().put("tmdbId", 990201))!!
            play("Der lange Winter")
            rule.waitForText(Lang.tr("Intro überspringen"))
            rule.onNodeWithText(Lang.tr("Intro überspringen")).performClick()
            rule.waitUntil(5_000) { RemoteHub.player!!.currentPosition == 95_000L }
        }
    }

    /** Taps the picture to show the control bar, then its audio & subtitles button (the one after play/pause). */
    private fun openTracks() {
        rule.onRoot().performTouchInput { click(center) }
        rule.waitUntil(10_000) { rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().size >= 5 }
        rule.onAllNodes(hasClickAction())[1].performClick()
    }
    private fun click(text: String) { rule.waitForText(Lang.tr(text)); rule.onNodeWithText(Lang.tr(text)).performClick() }

    @Test
    fun aSubtitleFoundOnlineIsAttachedAndComesBackOnTheNextPlay() {
        Behind.start(ctx, stub).use { sc ->
            play("Sommer in Kiel")
            openTracks()
            click("Untertitel online suchen")
            rule.waitForText("Sommer.in.Kiel.2018.1080p.WEB", substring = true)
            rule.onNodeWithText("Sommer.in.Kiel.2018.1080p.WEB", substring = true).performClick()
            val subs = { RemoteHub.player!!.currentMediaItem?.localConfiguration?.subtitleConfigurations.orEmpty().map { it.language } }
            rule.waitUntil(10_000) { subs() == listOf("en") }
            sc.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.waitUntil(10_000) { RemoteHub.player == null }
            play("Sommer in Kiel")
            assertEquals(listOf("en"), subs())
        }
    }

    @Test
    fun theSubtitleLookReachesTheSubtitleView() {
        Behind.start(ctx, stub).use { sc ->
            play("Sommer in Kiel")
            openTracks()
            click("Aussehen der Untertitel")
            click("Farbe")
            val style = SubtitleView::class.java.getDeclaredField("style").apply { isAccessible = true }
            fun find(v: View): SubtitleView? = v as? SubtitleView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            var got: CaptionStyleCompat? = null
            rule.waitUntil(5_000) { sc.onActivity { got = style.get(find(it.window.decorView)) as CaptionStyleCompat? }; got?.foregroundColor == 0xFFFFEB3B.toInt() }
        }
    }
}

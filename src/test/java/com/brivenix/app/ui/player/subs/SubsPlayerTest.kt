package com.brivenix.app.ui.player.subs

import android.content.Context
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ActivityScenario
import com.brivenix.app.MainActivity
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

/** Intro skipping in the player, driven as a user would. */
@RunWith(RobolectricTestRunner::class)
@RConfig(qualifiers = "w960dp-h540dp-land-mdpi")
class SubsPlayerTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    @Before fun start() {
        stub = ProviderStub.start(); OpenSubtitlesStub.start(); SubDlStub.start(); IntroDbStub.start()
        Config.saveSubs(ctx, "os-test-key", "sd-test-key")
    }
    @After fun stop() { stub.close(); MetaRepo.slim.clear() }

    /** Plays the title as a remote-control request does (RemoteHub.playReq, by item id). */
    private fun play(title: String) {
        rule.waitUntil(20_000) { PlaylistStore.channels.any { it.title.startsWith(title) } }
        RemoteHub.playReq = RemoteHub.Req(PlaylistStore.channels.first { it.title.startsWith(title) }.id)
        rule.waitUntil(20_000) { RemoteHub.player?.currentMediaItem != null }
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
}

/*
 * Tests the small HTTP server the TV runs for a phone in the same network. The screen shows an
 * address with a port and a four-digit code. shown() reads both from the semantics tree, and
 * post() sends a body to that port with the code in the query. Each test checks status codes, then
 * the effect in the app: a playlist in PlaylistStore, a player opened and closed through
 * RemoteHub, or settings restored through General.
 */
package com.brivenix.app.ui.phone

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.test.core.app.ActivityScenario
import com.brivenix.app.MainActivity
import com.brivenix.app.General
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.data.RemoteHub
import com.brivenix.app.domain.PhoneImport
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.waitForText
import com.brivenix.app.ui.common.AddPlaylistScreen
import com.brivenix.app.ui.common.TransferSection
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.brivenix.stubs.ProviderStub
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.Decoder

/** The phone in the same network, as its browser would talk to the TV's server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class PhoneTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    @Before fun start() { stub = ProviderStub.start(); PlaylistStore.clear(ctx) }
    @After fun stop() = stub.close()

    /**
     * Collects every Text value of the unmerged tree depth first, so that texts inside merged
     * nodes are found too.
     */
    private fun texts(n: SemanticsNodeInteraction = rule.onRoot(useUnmergedTree = true)): List<String> {
        val out = ArrayList<String>()
        fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.children.forEach(::walk)
        }
        walk(n.fetchSemanticsNode())
        return out
    }

    /** What the TV shows: its port (from the address) and the four-digit code. */
    private fun shown(): Pair<Int, String> {
        var port = 0; var code = ""
        rule.waitUntil(20_000) {
            val t = texts()
            port = t.firstNotNullOfOrNull { Regex("http://[\\d.]+:(\\d+)(/|/transfer)?").matchEntire(it)?.groupValues?.get(1)?.toInt() } ?: 0
            code = t.firstOrNull { Regex("\\d{4}").matches(it) }.orEmpty()
            port > 0 && code.isNotEmpty()
        }
        return port to code
    }

    private fun post(port: Int, path: String, body: String): Pair<Int, String> {
        val c = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(body.toByteArray()) }
        val code = c.responseCode
        // HttpURLConnection throws on inputStream for codes of 400 and up, so those bodies are
        // read from errorStream. A missing stream reads as empty text.
        return code to ((if (code < 400) c.inputStream else c.errorStream)?.bufferedReader()?.readText().orEmpty())
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    @Test
    fun aPlaylistSentFromThePhoneIsLoadedByTheTv() {
        var done = false
        ActivityScenario.launch(MainActivity::class.java).onActivity { it.setContent { AddPlaylistScreen(onDone = { done = true }) } }.use {
            val (port, code) = shown()
            // This code is sure to differ from the shown one: 0001 when 0000 is shown, otherwise
            // 0000.
            assertEquals(403, post(port, "/send?code=" + (if (code == "0000") "0001" else "0000"), "url=x").first)
            assertEquals(200, post(port, "/send?code=$code", "url=" + enc(stub.playlistUrl)).first)
            // onDone sets done once the screen reports it has finished.
            rule.waitUntil(30_000) { done }
            assertEquals(stub.playlistUrl, PlaylistStore.lists.single().url)
            assertTrue(PlaylistStore.channels.isNotEmpty())
        }
    }

    @Test
    fun theRemotePlaysATitleOnTheTvAndClosesThePlayer() {
        Behind.start(ctx, stub).use {
            // the search keyboard's Handy key opens the remote card
            val search = ctx.getString(com.brivenix.app.R.string.nov_search)
            rule.waitForText(search)
            rule.onNode(hasText(search) and hasClickAction()).performClick()
            rule.waitForText("Handy")
            rule.onNode(hasText("Handy") and hasClickAction()).performClick()
            val (port, code) = shown()
            val live = PlaylistStore.channels.first { it.kind == com.brivenix.app.domain.Kind.LIVE }
            // A query that matches no title gets 404, and the live channel's exact title gets 200.
            assertEquals(404, post(port, "/play?code=$code", "q=" + enc("no such title")).first)
            assertEquals(200, post(port, "/play?code=$code", "q=" + enc(live.title)).first)
            // the root took the request and opened the player
            rule.waitUntil(20_000) { RemoteHub.playReq == null && RemoteHub.player != null }
            assertEquals(200, post(port, "/close?code=$code", "").first)
            rule.waitUntil(20_000) { RemoteHub.player == null }
        }
    }

    @Test
    fun aBackupTakenOnThePhoneAndRestoredBringsTheSettingsBack() {
        General.init(ctx)
        General.setSportLive(ctx, true)
        ActivityScenario.launch(MainActivity::class.java).onActivity { a -> a.setContent { Column { TransferSection(a) } } }.use {
            rule.onAllNodes(hasClickAction()).onFirst().performClick()
            val (port, code) = shown()
            // The backup text is posted back unchanged to /restore below.
            val backup = URL("http://127.0.0.1:$port/backup?code=$code").readText()
            General.setSportLive(ctx, false)
            // A JSON body with a different format value gets 400.
            assertEquals(400, post(port, "/restore?code=$code", "{\"format\":\"other\"}").first)
            assertEquals(200, post(port, "/restore?code=$code", backup).first)
            General.init(ctx)
            assertTrue(General.sportLive)
        }
    }

    /**
     * Reads the code drawn in the screen's pixels [px] (rows [w] wide) module by module, with no
     * finder-pattern search (ZXing's misses some codes): the white square is the widest white row's
     * run, and each version's grid in it (two modules' quiet zone) is sampled until one decodes.
     */
    private fun readModules(w: Int, px: IntArray): String? {
        val white = 0xFFFFFFFF.toInt()
        var side = 0; var left = 0; var top = 0
        // Finds the longest white run in any row. Its start and length become the square's left
        // edge and side, and its row becomes a first guess at the top. Only a strictly longer run
        // replaces it, so the first longest run wins.
        for (y in 0 until px.size / w) {
            var x = 0
            while (x < w) {
                val a = x; while (x < w && px[y * w + x] == white) x++
                if (x - a > side) { side = x - a; left = a; top = y }
                x++
            }
        }
        // Climbs while the pixel above the run's middle is still white, to reach the square's top
        // row.
        while (top > 0 && px[(top - 1) * w + left + side / 2] == white) top--
        return (21..177 step 4).firstNotNullOfOrNull { n ->
            val m = side / (n + 4f)
            // n runs from 21 to 177 in steps of 4, the sizes of QR versions 1 to 40. The square
            // spans n + 4 modules, so m is side / (n + 4) pixels. For example, a side of 150 at n
            // = 21 gives 6 px per module.
            val bits = BitMatrix(n)
            for (y in 0 until n) for (x in 0 until n) {
                // Samples each module's centre, which lies two quiet modules plus half a module
                // in, so module 0 sits at 2.5 m. A pixel counts as dark when R + G + B is under
                // 384, about half of 765.
                val c = px[(top + ((y + 2.5f) * m).toInt()) * w + left + ((x + 2.5f) * m).toInt()]
                if ((c shr 16 and 255) + (c shr 8 and 255) + (c and 255) < 384) bits.set(x, y)
            }
            // Decoder throws on a grid that is not a valid code. That size then gives null and the
            // next size is tried.
            runCatching { Decoder().decode(bits).text }.getOrNull()
        }
    }

    /** On a 1080p TV's density (xhdpi): at mdpi the 160 dp code has under 5 px a module, and some addresses misread. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "+xhdpi")
    fun theTransferCardsQrCodeHoldsTheAddressItShows() {
        ActivityScenario.launch(MainActivity::class.java).onActivity { a -> a.setContent { Column { TransferSection(a) } } }.use { sc ->
            rule.onAllNodes(hasClickAction()).onFirst().performClick()
            shown()
            val url = texts().first { it.startsWith("http://") }
            var read: String? = null
            // what a phone's camera sees: the screen's pixels, read again until the card has settled
            rule.waitUntil(10_000) {
                sc.onActivity { a ->
                    val root = a.window.decorView
                    val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                    root.draw(Canvas(shot))
                    val px = IntArray(shot.width * shot.height).also { shot.getPixels(it, 0, shot.width, 0, 0, shot.width, shot.height) }
                    read = readModules(shot.width, px)
                }
                read != null
            }
            assertEquals(url, read)
        }
    }

    @Test
    fun theServerRefusesTooLargeBodiesAndAfterTenWrongCodesEverything() {
        // The server runs directly with an empty callback, with no screen involved.
        val pi = PhoneImport {}
        assertTrue(pi.start())
        try {
            // The body is MAX_BODY characters plus the four of url=, so it is longer than MAX_BODY
            // and gets 413.
            val big = "url=" + "a".repeat(PhoneImport.MAX_BODY)
            assertEquals(413, post(pi.port, "/send?code=${pi.code}", big).first)
            val wrong = if (pi.code == "0000") "0001" else "0000"
            // Sends ten wrong codes and ignores their answers. After them, even the right code
            // gets 403.
            repeat(10) { post(pi.port, "/send?code=$wrong", "url=x") }
            assertEquals(403, post(pi.port, "/send?code=${pi.code}", "url=" + enc(stub.playlistUrl)).first)
        } finally { pi.stop() }
    }
}

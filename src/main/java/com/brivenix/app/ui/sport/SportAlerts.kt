/*
 * Score alerts and the mini scoreboard. SportAlerts holds the settings (alerts on/off, delay, the
 * mini window's position, size, names and game time), the games pinned to the score overlay, and
 * a poll loop started once by run: it fetches the switched-on leagues at the SportFeed pace while
 * live results are on, and turns score changes, kick-offs and final whistles of watched games
 * (favourite teams or pinned games) into alerts. SportAlertHost, mounted once in the app's root,
 * draws the alerts and the mini window above every screen, the player included.
 */
package com.brivenix.app.ui.sport

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.brivenix.app.General
import com.brivenix.app.Profiles
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportFavs
import com.brivenix.app.data.SportFeed
import com.brivenix.app.data.SportHubFavs
import com.brivenix.app.data.SportLeagues
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Lang
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.common.muted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Spielstand-Hinweise und Mini-Spielstand: Einstellungen, angeheftete Spiele, Abfrage-Schleife. */
object SportAlerts {
    /** Names of the mini window's corners, indexed by miniPos. */
    val POS_NAMES = listOf("Oben links", "Oben rechts", "Unten links", "Unten rechts")

    /** Names of the mini window's sizes, indexed by miniSize. */
    val SIZE_NAMES = listOf("Klein", "Normal", "Groß")

    // Steps of the alert delay in seconds; cycleDelay walks through them and wraps.
    private val DELAYS = listOf(0, 10, 20, 30, 45, 60, 90)

    /** One alert on screen: the game as it stood when the alert was made, and its text. */
    data class Alert(val id: Long, val game: SportData.Game, val title: String)

    var enabled by mutableStateOf(true); private set
    var delaySec by mutableIntStateOf(0); private set
    var miniOn by mutableStateOf(false); private set
    var miniPos by mutableIntStateOf(1); private set
    var miniSize by mutableIntStateOf(1); private set
    var miniNames by mutableStateOf(true); private set
    var miniTime by mutableStateOf(true); private set

    /** While true the mini window is shown even without a live game (settings on screen). */
    private val previewState = mutableStateOf(false)
    val preview: Boolean get() = previewState.value

    /** Keys of the games pinned to the score overlay. */
    val pinned = mutableStateListOf<String>()

    /** Alerts waiting on screen, oldest first. */
    val alerts = mutableStateListOf<Alert>()

    /** Live games the mini window shows. */
    val live = mutableStateListOf<SportData.Game>()

    private var inited = false
    private var loop: Job? = null
    private var nextId = 0L
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    // Last seen copy of every watched game by key, to find what changed.
    private val seen = HashMap<String, SportData.Game>()

    private fun prefs(c: Context) = Profiles.sp(c, "novaiptv_sportalerts")

    fun init(c: Context) {
        if (inited) return; inited = true
        val p = prefs(c)
        enabled = p.getBoolean("on", true)
        delaySec = p.getInt("delay", 0)
        miniOn = p.getBoolean("mini", false)
        miniPos = p.getInt("mini_pos", 1).coerceIn(0, 3)
        miniSize = p.getInt("mini_size", 1).coerceIn(0, 2)
        miniNames = p.getBoolean("mini_names", true)
        miniTime = p.getBoolean("mini_time", true)
        pinned.addAll((p.getString("pins", "") ?: "").split("\n").filter { it.isNotBlank() })
        SportFavs.init(c); SportHubFavs.init(c); SportLeagues.init(c)
    }

    fun setEnabled(c: Context, on: Boolean) {
        init(c); enabled = on
        prefs(c).edit().putBoolean("on", on).apply()
    }

    /** Next delay step; after the last one it starts again at 0. */
    fun cycleDelay(c: Context) {
        init(c)
        val i = DELAYS.indexOf(delaySec)
        delaySec = DELAYS[(i + 1) % DELAYS.size]
        prefs(c).edit().putInt("delay", delaySec).apply()
    }

    /** Writes the mini window settings; a parameter left out keeps its current value. */
    fun setMini(
        c: Context,
        enabled: Boolean = miniOn,
        pos: Int = miniPos,
        size: Int = miniSize,
        names: Boolean = miniNames,
        time: Boolean = miniTime,
    ) {
        init(c)
        miniOn = enabled; miniPos = pos.coerceIn(0, 3); miniSize = size.coerceIn(0, 2)
        miniNames = names; miniTime = time
        prefs(c).edit().putBoolean("mini", miniOn).putInt("mini_pos", miniPos).putInt("mini_size", miniSize)
            .putBoolean("mini_names", miniNames).putBoolean("mini_time", miniTime).apply()
        refreshLive()
    }

    fun setPreview(on: Boolean) { previewState.value = on }

    fun isPinned(g: SportData.Game): Boolean = g.key in pinned

    fun togglePin(c: Context, g: SportData.Game) {
        init(c)
        if (!pinned.remove(g.key)) pinned.add(g.key)
        prefs(c).edit().putString("pins", pinned.joinToString("\n")).apply()
        SportFeed.latest[g.key]?.let { seen[it.key] = it }
        refreshLive()
    }

    /** Whether alerts and the mini window follow [g]: a favourite team plays or it is pinned. */
    fun watched(g: SportData.Game): Boolean =
        g.key in pinned || SportFavs.isFavGame(g) || SportHubFavs.isFavGame(g)

    /** Starts the poll loop once; later calls do nothing while it runs. */
    fun run(context: Context) {
        val app = context.applicationContext
        init(app)
        if (loop?.isActive == true) return
        loop = scope.launch {
            // Next fetch time per league path.
            val due = HashMap<String, Long>()
            while (true) {
                if (General.sportLive && (enabled || miniOn || pinned.isNotEmpty())) {
                    val now = System.currentTimeMillis()
                    for (lg in SportLeagues.enabled()) {
                        if ((due[lg.path] ?: 0L) > now) continue
                        val games = runCatching {
                            if (lg.kind == 0) SportData.fetch(lg, SportData.ymd(0, General.zone()), 20_000L)
                            else SportData.fetchCurrent(lg)
                        }.getOrDefault(emptyList())
                        SportFeed.put(games)
                        games.forEach { check(it) }
                        due[lg.path] = System.currentTimeMillis() + SportFeed.interval(lg, games)
                    }
                    refreshLive()
                }
                delay(15_000)
            }
        }
    }

    // Compares a fresh copy of a game with the last one seen and queues the alerts it earns.
    private fun check(g: SportData.Game) {
        if (g.solo || !watched(g)) { seen.remove(g.key); return }
        val old = seen.put(g.key, g) ?: return
        if (!enabled) return
        val title = when {
            old.state == 0 && g.state == 1 -> Lang.tr("Anpfiff")
            old.state != 2 && g.state == 2 -> Lang.tr("Endstand")
            g.state == 1 && (old.home.score != g.home.score || old.away.score != g.away.score) -> Lang.tr("Tor")
            else -> return
        }
        post(g, title)
    }

    // Shows the alert after the set delay, so it does not run ahead of a lagging stream.
    private fun post(g: SportData.Game, title: String) {
        val a = Alert(++nextId, g, title)
        scope.launch {
            if (delaySec > 0) delay(delaySec * 1000L)
            alerts.add(a)
            while (alerts.size > 3) alerts.removeAt(0)
        }
    }

    fun dismiss(a: Alert) { alerts.remove(a) }

    // Live games for the mini window: pinned ones always, favourites while the window is on.
    private fun refreshLive() {
        val now = SportFeed.latest.values.filter {
            it.state == 1 && !it.solo && (it.key in pinned || (miniOn && watched(it)))
        }.sortedBy { it.start }
        live.clear(); live.addAll(now)
    }

    // Stand-in game for the preview while no watched game is live.
    internal val sample = SportData.Game(
        id = "", key = "preview", league = "", group = "", groupName = "", start = 0L, state = 1,
        statusName = "", detail = "", clock = "67'", note = "", venue = "", title = "", solo = false,
        tv = "", field = emptyList(),
        home = SportData.Team(name = Lang.tr("Heim"), short = Lang.tr("Heim"), abbr = "HEI", score = "2"),
        away = SportData.Team(name = Lang.tr("Gast"), short = Lang.tr("Gast"), abbr = "GST", score = "1"),
        homeLines = emptyList(), awayLines = emptyList(), catName = "",
    )
}

/** Alerts oben in der Mitte, Mini-Spielstand in der gewählten Ecke; über allen Bildschirmen. */
@Composable
fun SportAlertHost() {
    val ctx = LocalContext.current
    LaunchedEffect(Unit) { SportAlerts.init(ctx) }
    val games = SportAlerts.live.map { SportFeed.latest[it.key] ?: it }
        .ifEmpty { if (SportAlerts.preview) listOf(SportAlerts.sample) else emptyList() }
    Box(Modifier.fillMaxSize()) {
        if (games.isNotEmpty()) {
            val align = when (SportAlerts.miniPos) {
                0 -> Alignment.TopStart
                1 -> Alignment.TopEnd
                2 -> Alignment.BottomStart
                else -> Alignment.BottomEnd
            }
            Column(
                Modifier.align(align).padding(dpx(24)),
                verticalArrangement = Arrangement.spacedBy(dpx(6)),
            ) {
                games.take(3).forEach { MiniScore(it) }
            }
        }
        if (SportAlerts.alerts.isNotEmpty()) {
            Column(
                Modifier.align(Alignment.TopCenter).padding(top = dpx(24)),
                verticalArrangement = Arrangement.spacedBy(dpx(8)),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                SportAlerts.alerts.forEach { a ->
                    // Each alert removes itself after eight seconds.
                    key(a.id) {
                        LaunchedEffect(a.id) { delay(8_000); SportAlerts.dismiss(a) }
                        AlertCard(a)
                    }
                }
            }
        }
    }
}

@Composable
private fun AlertCard(a: SportAlerts.Alert) {
    val g = a.game
    val shape = RoundedCornerShape(dpx(14))
    Row(
        Modifier
            .widthIn(max = dpx(640))
            .clip(shape)
            .background(Color(0xF0141418))
            .border(1.dp, accent1, shape)
            .padding(horizontal = dpx(18), vertical = dpx(12)),
        horizontalArrangement = Arrangement.spacedBy(dpx(12)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(a.title, color = accent1, fontSize = spx(18), fontWeight = FontWeight.ExtraBold, maxLines = 1)
        TeamLogo(g.home.logo, dpx(30))
        Text(
            "${g.home.short.ifBlank { g.home.name }}  ${g.home.score ?: "-"} : ${g.away.score ?: "-"}  ${g.away.short.ifBlank { g.away.name }}",
            color = Color.White, fontSize = spx(18), fontWeight = FontWeight.Bold,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        TeamLogo(g.away.logo, dpx(30))
        if (g.clock.isNotBlank()) Text(g.clock, color = muted, fontSize = spx(15), maxLines = 1)
    }
}

// One live game in the mini window: logos, optional names, score and optional game time.
@Composable
private fun MiniScore(g: SportData.Game) {
    val k = when (SportAlerts.miniSize) { 0 -> 0.8f; 2 -> 1.3f; else -> 1f }
    val shape = RoundedCornerShape(dpx(10 * k))
    Row(
        Modifier
            .clip(shape)
            .background(Color(0xE6101014))
            .padding(horizontal = dpx(12 * k), vertical = dpx(8 * k)),
        horizontalArrangement = Arrangement.spacedBy(dpx(8 * k)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TeamLogo(g.home.logo, dpx(24 * k))
        if (SportAlerts.miniNames) Text(g.home.abbr.ifBlank { g.home.short }, color = Color.White, fontSize = spx(15 * k), fontWeight = FontWeight.SemiBold, maxLines = 1)
        Text("${g.home.score ?: "0"}:${g.away.score ?: "0"}", color = Color.White, fontSize = spx(17 * k), fontWeight = FontWeight.ExtraBold, maxLines = 1)
        if (SportAlerts.miniNames) Text(g.away.abbr.ifBlank { g.away.short }, color = Color.White, fontSize = spx(15 * k), fontWeight = FontWeight.SemiBold, maxLines = 1)
        TeamLogo(g.away.logo, dpx(24 * k))
        if (SportAlerts.miniTime) {
            val t = g.clock.ifBlank { g.detail }
            if (t.isNotBlank()) Text(t, color = accent1, fontSize = spx(13 * k), fontWeight = FontWeight.Bold, maxLines = 1)
        }
    }
}

@Composable
private fun TeamLogo(url: String?, size: androidx.compose.ui.unit.Dp) {
    if (url.isNullOrBlank()) Box(Modifier.size(size)) else AsyncImage(url, null, Modifier.size(size))
}

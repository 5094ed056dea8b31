/*
 * The multi view of Live TV (ShowMultiAction opens it): two channels play at once, one player each.
 * MultiViewLogic fills the two slots (favourites, then recent, then the list) and names the two
 * layouts: both slots of equal size, or the first large and the second small. Only the first slot
 * is heard. Back closes it.
 */
package com.brivenix.app.ui.live

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import com.brivenix.app.data.createIptvPlayer
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.common.newPlayerView
import com.brivenix.app.ui.settings.ChoiceChip

/** Multi-View: zwei Sender zugleich; die Kanäle wählt [MultiViewLogic.startChannels]. */
@Composable
internal fun MultiView(live: List<Item>, favs: List<String>, recent: List<String>, onClose: () -> Unit) {
    val ctx = LocalContext.current
    val slots = remember(live) { MultiViewLogic.startChannels(live, favs, recent) }
    val players = remember { List(MultiViewLogic.SLOTS) { createIptvPlayer(ctx) } }
    val layout = remember { mutableIntStateOf(MultiViewLogic.GRID) }
    LaunchedEffect(slots) {
        slots.forEachIndexed { i, ch ->
            players[i].volume = if (i == 0) 1f else 0f
            players[i].setMediaItem(MediaItem.fromUri(ch.url))
            players[i].prepare()
            players[i].playWhenReady = true
        }
    }
    // In the background both players pause, as the preview does; they go on when the app comes back.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(players) {
        val observer = LifecycleEventObserver { _, e ->
            if (e == Lifecycle.Event.ON_PAUSE) players.forEach { it.pause() }
            if (e == Lifecycle.Event.ON_RESUME) players.forEach { it.play() }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer); players.forEach { it.release() } }
    }
    BackHandler(onBack = onClose)

    Column(Modifier.fillMaxSize().background(Color.Black).padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Multi-View", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold, raw = true)
            MultiViewLogic.LAYOUT_NAMES.forEachIndexed { i, name ->
                ChoiceChip(name, layout.intValue == i) { layout.intValue = i }
            }
            PillButton("Schließen", compact = true, onClick = onClose)
        }
        if (slots.isEmpty()) {
            Text("Keine Sender", color = Color(0xFF8B8B93), fontSize = 16.sp)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            slots.forEachIndexed { i, ch ->
                // "Einer groß, einer klein": the first slot takes three quarters of the width.
                val w = if (layout.intValue == MultiViewLogic.BIG && i == 0) 3f else 1f
                Column(Modifier.weight(w), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color(0xFF141416))) {
                        AndroidView(
                            factory = { c -> newPlayerView(c).apply { useController = false; player = players[i] } },
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                    Text(ch.title, color = Color.White, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
                }
            }
        }
    }
}

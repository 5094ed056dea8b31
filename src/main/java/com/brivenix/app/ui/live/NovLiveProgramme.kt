/*
 * Shows a channel's current and next EPG programme and keeps both the entry list and the clock
 * fresh while it is on screen. A produceState coroutine starts from Epg.peek and then calls
 * Epg.now every two minutes. A separate LaunchedEffect moves a seconds clock forward every 15
 * seconds. Both values feed NovLiveLogic.programme, whose now, next and progress result drives the
 * text lines and the bar. Everything sits inside key on the channel id and URL, so switching
 * channels drops the old list, clock and coroutines.
 */
package com.brivenix.app.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivenix.app.R
import com.brivenix.app.data.Epg
import com.brivenix.app.data.Xmltv
import com.brivenix.app.data.hhmm
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.NovLiveLogic
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.DemoMode
import com.brivenix.app.ui.common.NovaBrand

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Compact now/next programme summary for a channel: the current programme's title,
 * its start and end times with a progress bar, plus the next programme. Entries come
 * from [Epg] and are selected by [NovLiveLogic.programme]. Nothing is fetched in DemoMode.
 */
@Composable
fun NovLiveProgramme(channel: Item) {
    key(channel.id, channel.url) {
        // Start from the entries already held by Epg, if any.
        val loaded = Epg.peek(channel)
        val syncEnabled = Xmltv.status
        // The first argument is only the initial value: if peek returns null, the loading text
        // shows until the first fetch ends. The three keys after it restart the producer, so a
        // different value read from Xmltv.status on recomposition triggers a fresh fetch.
        val entries by produceState<List<EpgEntry>?>(loaded, channel.id, channel.url, syncEnabled) {
            // No EPG fetch in DemoMode or for channels without EPG support.
            if (DemoMode.active || !Epg.supported(channel)) {
                // An empty list rather than null makes the UI show the no-programme text instead
                // of staying on loading.
                value = emptyList()
                return@produceState
            }
            // Refresh every two minutes; a failed fetch shows no programme.
            while (isActive) {
                // The first fetch runs at once. Later fetches run two minutes after the previous
                // one finishes.
                value = try {
                    fetchNowEntries(channel)
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    // A failure replaces entries shown earlier, so the no-programme text stays
                    // until a later fetch succeeds.
                    emptyList()
                }
                delay(120_000)
            }
        }
        // Re-derive the programme every 15 seconds so the current show and its progress stay up to date.
        val nowSec = remember { mutableLongStateOf(System.currentTimeMillis() / 1000) }
        // The Unit key runs this once per channel because the enclosing key block recreates it.
        // The first tick comes 15 seconds after the initial value set by remember.
        LaunchedEffect(Unit) {
            while (isActive) {
                delay(15_000)
                nowSec.longValue = System.currentTimeMillis() / 1000
            }
        }
        // Recomputed only when the entry list or the seconds clock changes. A null list while
        // loading is passed as empty.
        val programme = remember(entries, nowSec.longValue) {
            NovLiveLogic.programme(entries ?: emptyList(), nowSec.longValue)
        }
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            when {
                // Null is possible only before any entries exist, from peek or a finished fetch.
                entries == null -> Text(
                    stringResource(R.string.nov_live_programme_loading),
                    color = Color.White,
                    fontSize = 16.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                programme.now != null -> Text(
                    stringResource(R.string.nov_live_now, programme.now.title),
                    color = Color.White,
                    fontSize = 16.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                else -> Text(
                    stringResource(R.string.nov_live_no_programme),
                    color = Color.White,
                    fontSize = 16.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Times and progress bar are shown only for the current programme.
            programme.now?.let { current ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // SpaceBetween puts the start time at the left edge and the end time at the
                    // right.
                    Text(
                        hhmm(current.start),
                        color = Color(0xFFBFC0C5),
                        fontSize = 12.sp,
                    )
                    Text(
                        hhmm(current.end),
                        color = Color(0xFFBFC0C5),
                        fontSize = 12.sp,
                    )
                }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(3.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(Color(0x44FFFFFF)),
                ) {
                    // The inner bar's width is progress times the track width, e.g. 0.25 fills a
                    // quarter of it.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(programme.progress)
                            .fillMaxHeight()
                            .background(NovaBrand.accent),
                    )
                }
            }
            // This line is shown whenever a next entry exists, whether or not a current programme
            // was found.
            programme.next?.let { next ->
                Text(
                    stringResource(R.string.nov_live_next, hhmm(next.start), next.title),
                    color = Color(0xFFBFC0C5),
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/*
 * Renders the phone layout of the live TV screen, top to bottom: a header with a home button, a
 * 16:9 preview area with a status overlay, actions for the playing channel, a row of filter, sort
 * and search pills, and the channel list. The caller owns all the data and both list scroll
 * states, and every user action goes back out through a callback. The only state kept here is the
 * flag that shows the category picker dialog. The picker reports a choice as a (category,
 * collection) pair, which the caller is expected to pass back in as category and collection.
 */
package com.brivenix.app.ui.live

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.brivenix.app.R
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.NovaBrand
import com.brivenix.app.ui.common.PillButton

@Composable
fun MobileLiveBrowser(
    channels: List<Item>,
    groups: List<String>,
    category: String?,
    collection: Int,
    active: Item?,
    failed: Boolean,
    buffering: Boolean,
    retryProgress: Float?,
    rows: LazyListState,
    categoryRows: LazyListState,
    favorites: Set<String>,
    onHome: () -> Unit,
    onCategory: (String?, Int) -> Unit,
    onChannel: (Item) -> Unit,
    onFullscreen: () -> Unit,
    onRetry: () -> Unit,
    onSearch: () -> Unit,
    onSort: () -> Unit,
    onFavorite: (String) -> Unit,
    onGuide: () -> Unit,
    onTracks: () -> Unit
) {
    val bg = Color(0xFF0B0B0C)
    // Plain remember rather than rememberSaveable, so an open picker closes when the activity is
    // recreated. Only the category pill sets it to true; a selection, dismissal or back press
    // clears it.
    val pickerState = remember { mutableStateOf(false) }
    var picker by pickerState
    val allLabel = stringResource(R.string.nov_live_all)
    val favoritesLabel = stringResource(R.string.nov_home_favorites)
    val recentLabel = stringResource(R.string.nov_live_recent)
    // collection: 1 = favorites, 2 = recent, otherwise the selected category (or all)
    val categoryLabel = when (collection) {
        1 -> favoritesLabel
        2 -> recentLabel
        else -> category ?: allLabel
    }
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().height(56.dp).background(bg).padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            PillButton(stringResource(R.string.nov_back_home), onClick = onHome, autoFocus = true)
            Text(stringResource(R.string.nov_home_live), color = Color.White, fontSize = 23.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 16.dp))
        }
        // The tap handler is enabled only while a channel is active, so tapping the empty preview
        // does nothing. The Box itself draws only the hint and the status overlay.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clickable(enabled = active != null, onClick = onFullscreen),
            contentAlignment = Alignment.Center
        ) {
            if (active == null) {
                Text("Tap a channel to preview. Tap the video for full screen.", color = Color.White, fontSize = 16.sp, modifier = Modifier.padding(20.dp))
            }
            if (failed || buffering || retryProgress != null) {
                Column(
                    Modifier.fillMaxWidth().background(Color(0xD9141416)).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Order sets precedence: failed beats retrying, which beats connecting. With
                    // failed true and retryProgress 0.4, the error text is shown together with the
                    // progress bar instead of the retry button, because the check below also
                    // requires retryProgress to be null.
                    val status = when {
                        failed -> stringResource(R.string.nov_live_error)
                        retryProgress != null -> stringResource(R.string.nov_stream_retrying)
                        else -> stringResource(R.string.nov_live_connecting)
                    }
                    Text(status, color = Color.White, fontSize = 15.sp)
                    // The retry button appears only for a failure with no retry underway.
                    // Otherwise the progress indicator is shown, and it receives null when the
                    // overlay is up only for buffering.
                    if (failed && retryProgress == null) {
                        PillButton(stringResource(R.string.nov_live_retry), onClick = onRetry, autoFocus = true)
                    } else {
                        NovStreamProgress(retryProgress)
                    }
                }
            }
        }
        Column(
            Modifier.fillMaxWidth().background(bg).padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The title and the fullscreen, guide and audio actions exist only for an active
            // channel, so this column collapses to zero height when none is playing.
            if (active != null) {
                Text(
                    active.title,
                    color = Color.White,
                    fontSize = 18.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Row(
                    Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    PillButton(stringResource(R.string.nov_live_fullscreen), onClick = onFullscreen, autoFocus = true)
                    PillButton("TV Guide", onClick = onGuide, autoFocus = true)
                    PillButton(stringResource(R.string.nov_settings_audio), onClick = onTracks, autoFocus = true)
                }
            }
        }
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Opens the local picker and does not call any callback. The label follows the
            // collection mapping above, so it names the current filter.
            PillButton(categoryLabel, onClick = { picker = true }, autoFocus = true)
            PillButton(stringResource(R.string.nov_live_sort), onClick = onSort, autoFocus = true)
            PillButton(stringResource(R.string.nov_live_search), onClick = onSearch, autoFocus = true)
        }
        // weight(1f) gives the list all the height left below the fixed rows above. The rows state
        // comes from the caller, so the scroll position outlives this composable.
        LazyColumn(
            Modifier.fillMaxWidth().weight(1f).background(bg),
            state = rows,
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Rows are keyed by item id. LazyColumn throws on duplicate keys, so the ids in
            // channels must be unique.
            val channelRow = ChannelItemContent(channels, active, onChannel, favorites, onFavorite)
            items(channels.size, key = ChannelItemsKey({ it.id }, channels), contentType = ChannelItemsContentType(ChannelItemsNullKey, channels)) { i ->
                channelRow.invoke(this, i)
            }
            // With an empty list, the only row is this count line showing 0.
            if (channels.isEmpty()) {
                item { Text(stringResource(R.string.nov_live_channels) + ": 0", color = NovaBrand.accent, fontSize = 16.sp) }
            }
        }
    }
    // Enabled only while the picker is open, so back closes the dialog first. When the picker is
    // closed, back falls through to other handlers.
    BackHandler(enabled = picker) { picker = false }
    if (picker) {
        // Dismissing the dialog leaves the filter unchanged, because onCategory is not called.
        Dialog(onDismissRequest = { picker = false }) {
            LazyColumn(
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = 520.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(Color(0xFF191B20))
                    .padding(16.dp),
                state = categoryRows,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                item { Text(stringResource(R.string.nov_live_categories), color = NovaBrand.accent, fontSize = 22.sp) }
                // The three fixed entries send a null category with collection 0, 1 or 2. Group
                // entries send the group name with collection 0. Every choice also closes the
                // picker.
                item { PillButton(allLabel, onClick = { onCategory(null, 0); picker = false }, autoFocus = true) }
                item { PillButton(favoritesLabel, onClick = { onCategory(null, 1); picker = false }, autoFocus = true) }
                item { PillButton(recentLabel, onClick = { onCategory(null, 2); picker = false }, autoFocus = true) }
                // Keyed by the group name itself, so the names in groups must be distinct.
                val categoryRow = CategoryItemContent(groups, onCategory, pickerState)
                items(groups.size, key = CategoryItemsKey({ it }, groups), contentType = CategoryItemsContentType(CategoryItemsNullKey, groups)) { i ->
                    categoryRow.invoke(this, i)
                }
            }
        }
    }
}

/*
 * Shows a dialog that searches the TV guide's channels and programmes as the user types, and hands
 * the chosen hit's channel to onPick. The query lives in one state string. Either the on-screen
 * SearchKeyboard or the text Field feeds it, and each change restarts a debounced background call
 * to GuideSearchLogic.search whose hits fill a lazy list. Channel hits without a preset current
 * show look up the running programme from Epg only once their row is composed. Focus is requested
 * shortly after opening so the user can start typing at once.
 */
package com.brivenix.app.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.brivenix.app.data.AppSettings
import com.brivenix.app.data.Epg
import com.brivenix.app.data.dayLabel
import com.brivenix.app.data.hhmm
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.Field
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.search.SearchKeyboard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Suche im TV-Guide: Treffer sind Sender (mit der gerade laufenden Sendung)
 * oder Sendungen (mit Sender, Tag und Zeit). Antippen übergibt den Sender an onPick.
 */
@Composable
fun GuideSearchDialog(
    channels: List<Item>,
    onPick: (Item) -> Unit,
    onClose: () -> Unit
) {
    // This is the single source of the search text, and every edit path caps it at 40 characters.
    var query by remember { mutableStateOf("") }
    // Mit Systemtastatur bekommt das Suchfeld den Fokus, sonst die erste Taste
    // der Bildschirmtastatur.
    val searchRequester = remember { FocusRequester() }
    val kbRequester = remember { FocusRequester() }
    // Runs once per dialog opening. The 150 ms wait gives the chosen requester time to attach to
    // its composable, and runCatching swallows the exception requestFocus throws if it is still
    // unattached.
    LaunchedEffect(Unit) {
        delay(150)
        runCatching {
            (if (AppSettings.systemKeyboard) searchRequester else kbRequester).requestFocus()
        }
    }
    // Entprellt und abseits des Main-Threads suchen.
    val hits = produceState(listOf<GuideSearchLogic.Hit>(), query) {
        // A blank query clears the list at once without waiting, so erasing the text empties the
        // results immediately.
        if (query.isBlank()) {
            value = emptyList()
        } else {
            // Because produceState restarts on every query change, this delay acts as a debounce.
            // Typing "ard" within 250 ms cancels the pending searches for "a" and "ar", so only
            // "ard" is searched.
            delay(250)
            value = withContext(Dispatchers.Default) {
                // The search runs on Dispatchers.Default with the current time in epoch seconds,
                // keeping the scan off the main thread.
                GuideSearchLogic.search(channels, query, System.currentTimeMillis() / 1000)
            }
        }
    }
    // The platform default width is switched off so that the fixed 1180 dp column below sets the
    // dialog width.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Column(
            Modifier
                .width(1180.dp)
                .heightIn(max = 640.dp)
                .clip(RoundedCornerShape(DS.radiusL))
                .background(Tok.glassStrong)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Im TV-Guide suchen", color = Color.White, fontSize = 22.sp,
                fontWeight = FontWeight.Bold)

            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // Bildschirmtastatur links, nur ohne Systemtastatur
                if (!AppSettings.systemKeyboard) {
                    // Typed characters are appended and the result cut to 40. A space is added
                    // only after text that does not already end in one, so this keyboard never
                    // adds a leading or doubled space. Phone and voice keys are off, and moving
                    // right past the last key does nothing.
                    SearchKeyboard(modifier = Modifier.width(430.dp),
                        onKey = { query = (query + it).take(40) },
                        onSpace = { if (query.isNotEmpty() && !query.endsWith(" ")) query = (query + " ").take(40) },
                        onDelete = { query = query.dropLast(1) },
                        onClear = { query = "" },
                        onPhone = null, onVoice = null, firstKey = kbRequester,
                        onFocusChange = {}, onRight = { false })
                }
                // rechts: Suchfeld + Treffer
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Edits from the system keyboard are truncated to the same 40-character limit.
                    // searchRequester is attached here so the opening effect can focus this field.
                    Field(value = query, onChange = { query = it.take(40) },
                        placeholder = "Sender oder Sendung",
                        modifier = Modifier.focusRequester(searchRequester),
                        showMic = false)
                    // Shown only for a non-blank query whose current hit list is empty.
                    if (query.isNotBlank() && hits.value.isEmpty()) {
                        Text("Keine Treffer", color = muted, fontSize = 15.sp)
                    }
                    LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Items are addressed by index without keys, so remembered row state such
                        // as focus follows the position in the list.
                        itemsIndexed(hits.value) { _, hit ->
                            var focused by remember { mutableStateOf(false) }
                            // Jetzt-Titel der Kanalmuster-Treffer lazy per produceState
                            // (EPG-Zugriffe erst bei sichtbaren Treffern, nicht im Scope-Body)
                            val nowShow = produceState(hit.now, hit.channel.id) {
                                if (hit.entry == null && value == null) {
                                    value = runCatching {
                                        Epg.current(Epg.now(hit.channel))
                                    }.getOrNull()
                                }
                            }
                            // Selecting any row, whether a channel or a programme hit, passes only
                            // the channel to onPick. The dialog does not close itself here.
                            Column(
                                Modifier.fillMaxWidth()
                                    .clip(RoundedCornerShape(DS.radiusM))
                                    .background(
                                        Color(if (focused) 0x33FFFFFF else 0x0FFFFFFF)
                                    )
                                    .onFocusChanged { focused = it.isFocused }
                                    .clickable { onPick(hit.channel) }
                                    .padding(horizontal = 14.dp, vertical = 10.dp)
                            ) {
                                // Programme hits show the programme title, channel hits the
                                // channel title.
                                Text(hit.entry?.title ?: hit.channel.title, color = Color.White,
                                    fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
                                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                                    verbatim = true)
                                // For a channel hit with a running show, the line is the group
                                // followed by "Now: title" and the start and end times formatted
                                // by hhmm. Without a current show, only the group remains.
                                Text(
                                    if (hit.entry == null)
                                        // Kanalmuster: was läuft jetzt gerade
                                        hit.channel.group + (nowShow.value?.let {
                                            "  ·  ${Lang.tr("Jetzt")}: ${it.title}" +
                                                "  ${hhmm(it.start)} - ${hhmm(it.end)}"
                                        } ?: "")
                                    else
                                        // Sendungstreffer: Sender + Tag und Zeit
                                        "${hit.channel.title}  ·  ${dayLabel(hit.entry.start)} " +
                                            "${hhmm(hit.entry.start)} - ${hhmm(hit.entry.end)}",
                                    color = muted, fontSize = 13.sp, maxLines = 1,
                                    overflow = TextOverflow.Ellipsis, verbatim = true)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Private extension that adds a fixed 720 dp width to the modifier chain instead of measuring the
 * parent.
 */
private fun Modifier.fillMaxWidth(): Modifier = this.then(Modifier.width(720.dp))

/*
 * One channel row of the live channel list (liveTabItem) and the actions liveTabItem builds for
 * it. A tap runs onPlayNow (add to / remove from the list being filled, play a recording, or open
 * the channel); a long OK press or the menu key opens the row's menu: favourite on/off (the row
 * toggles it and then calls onToggleFav, which holds the list position), removal from the shown
 * own list, the favourite moves when the row stands in the favourites (recordOrigin), and the
 * channel's stream variants (onSelectVariant remembers the choice, onOpen plays it).
 */
package com.brivenix.app.ui.live

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.ChannelLists
import com.brivenix.app.data.Library
import com.brivenix.app.data.VariantPref
import com.brivenix.app.domain.ChList
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.NovaBrand
import com.brivenix.app.ui.common.OptionPopup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Senderzeile: Titel, Qualität, Favoritenstern; Menütaste öffnet das Zeilenmenü. */
@Composable
fun ChannelLine(
    ch: Item,
    modifier: Modifier = Modifier,
    curList: ChList?,
    onSelectVariant: (Item) -> Unit,
    onToggleFav: () -> Unit,
    variants: List<Item>,
    onOpen: (Item) -> Unit,
    recordOrigin: List<Item>?,
    onPlayNow: () -> Unit,
) {
    val ctx = LocalContext.current
    var focused by remember { mutableStateOf(false) }
    var menu by remember { mutableStateOf(false) }
    var longHeld by remember { mutableStateOf(false) }
    val fav = Library.isFav(ch.id)
    val shape = RoundedCornerShape(10.dp)
    Row(
        modifier
            .fillMaxWidth()
            .onFocusChanged { focused = it.isFocused }
            .background(if (focused) Color(0xAD232328) else Color(0x70141416), shape)
            .border(if (focused) 2.dp else 1.dp, if (focused) Color.White else Color(0x18FFFFFF), shape)
            .onPreviewKeyEvent { e ->
                if (e.type == KeyEventType.KeyDown && e.key == Key.DirectionCenter && e.nativeKeyEvent.repeatCount == 0) longHeld = false
                if (longHeld && e.type == KeyEventType.KeyUp && e.key == Key.DirectionCenter) { longHeld = false; true } else false
            }
            .onKeyEvent { e ->
                val long = e.type == KeyEventType.KeyDown && e.key == Key.DirectionCenter && e.nativeKeyEvent.isLongPress
                if (long) longHeld = true
                if (long || (e.type == KeyEventType.KeyUp && e.key == Key.Menu)) { menu = true; true } else false
            }
            .clickable(onClick = onPlayNow)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(ch.title, Modifier.weight(1f), color = Color.White, fontSize = 16.sp, maxLines = 1,
            overflow = TextOverflow.Ellipsis, raw = true)
        ch.quality?.let { Text(it, color = Color(0xFF8B8B93), fontSize = 13.sp, raw = true) }
        if (variants.size > 1) Text("${variants.size}×", color = Color(0xFF8B8B93), fontSize = 13.sp, raw = true)
        if (fav) Text("★", color = NovaBrand.accent, fontSize = 16.sp, raw = true)
    }
    if (menu) {
        val acts = buildList<Pair<String, () -> Unit>> {
            add((if (fav) "Aus Favoriten entfernen" else "Zu Favoriten") to { Library.toggleFav(ctx, ch.id); onToggleFav() })
            if (curList != null && ch.id in curList.ids) {
                add("Aus „${curList.name}“ entfernen" to { ChannelLists.remove(ctx, curList.id, ch.id) })
            }
            if (recordOrigin != null) {
                val ids = recordOrigin.map { it.id }
                add("Nach oben verschieben" to { Library.moveFav(ctx, ids, ch.id, -1) })
                add("Nach unten verschieben" to { Library.moveFav(ctx, ids, ch.id, 1) })
            }
            variants.forEach { v -> add((v.quality ?: v.title) to { onSelectVariant(v); onOpen(v) }) }
        }
        OptionPopup(acts.map { it.first }, -1, { menu = false }) { i -> menu = false; acts[i].second() }
    }
}

/** Merkt die gewählte Variante des Senders (Qualität, Sprache) für das nächste Abspielen. */
internal fun variantSelectAction(ch: Item, ctx: Context, myLists: List<ChList>, sel: MutableState<String?>): (Item) -> Unit =
    { v -> VariantPref.set(ctx, ch.id, v.quality, v.lang, v.title) }

/** Nach dem Favoriten-Umschalten: Fokusziel lösen und die Zeile im sichtbaren Bereich halten. */
internal fun favToggleAction(ch: Item, plScope: CoroutineScope, focusTarget: MutableState<FocusRequester?>, chanState: LazyListState, i: Int): () -> Unit =
    { focusTarget.value = null; plScope.launch { holdJump(chanState, i) } }

/** Öffnen wie OpenChannel, mit einer Auswahl, die noch leer sein kann. */
internal fun openAction(list: List<Item>, ctx: Context, onOpen: (Item) -> Unit, sel: MutableState<String?>): (Item) -> Unit =
    { v -> ZapContext.list = list; ZapContext.key = sel.value; sel.value?.let { LiveMemory.setSel(ctx, it) }; onOpen(v) }

/** Antippen wie ChannelTapAction; ohne [onPlayNow] spielen auch Aufnahmen über [onOpen]. */
internal fun playNowAction(addList: ChList?, ch: Item, ctx: Context, onPlayNow: ((Item) -> Unit)?, list: List<Item>, onOpen: (Item) -> Unit, sel: MutableState<String?>): () -> Unit =
    { ChannelTapAction(addList, ch, ctx, onPlayNow ?: onOpen, list, onOpen, mutableStateOf(sel.value ?: "ALL"))() }

/*
 * The simplified home's picker: a row of group chips (boomerPickerGroups of the live channels, or
 * of the films and series), and under it the chosen group's entries as PickRows that OK ticks or
 * unticks in BoomerTiles. Back or "Fertig" closes it; the home then shows the picks.
 */
package com.brivenix.app.ui.home

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.common.muted

/** Picks channels ([vod] false) or films and series ([vod] true) of [items] for the simplified home. */
@Composable
fun BoomerPicker(items: List<Item>, vod: Boolean, onClose: () -> Unit) {
    // The context is passed to each row's content.
    val ctx = LocalContext.current
    // The pool holds films and series in vod mode, and live channels otherwise.
    val pool = remember(items, vod) { items.filter { if (vod) it.kind == Kind.MOVIE || it.kind == Kind.SERIES else it.kind == Kind.LIVE } }
    val groups = remember(pool) { boomerPickerGroups(pool) }
    // The chosen group starts at the first group, or at "" when there is none. Because it is
    // remembered with groups as the key, a new group list resets it.
    val cat = remember(groups) { mutableStateOf(groups.firstOrNull().orEmpty()) }
    // Reading cat.value as a key rebuilds the list whenever another chip is chosen.
    val list = remember(pool, cat.value) { pool.filter { it.group == cat.value } }
    // Rebuilt on each composition from the current picks, so a tick shows as soon as BoomerTiles
    // changes.
    val selSet = (if (vod) BoomerTiles.vod else BoomerTiles.channels).toSet()
    // Back closes the picker just as "Fertig" does.
    BackHandler { onClose() }
    Column(Modifier.fillMaxSize().padding(horizontal = rowPadX, vertical = dpx(24)), verticalArrangement = Arrangement.spacedBy(dpx(14))) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(dpx(16))) {
            Text(if (vod) "Meine Filme und Serien" else "Meine Sender", Modifier.weight(1f), color = Color.White, fontSize = spx(28), fontWeight = FontWeight.Bold)
            // "Fertig" takes the focus when the picker opens.
            PillButton("Fertig", primary = true, autoFocus = true, onClick = onClose)
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(dpx(8))) {
            // Chips are keyed by the group name the lambda returns.
            items(groups.size, ChoiceItemsKey(groups) { _, g -> g }, ChoiceItemsNull(groups)) { i ->
                ChoiceItemsContent(groups, cat, i)
            }
        }
        LazyColumn(Modifier.fillMaxWidth().weight(1f), contentPadding = PaddingValues(vertical = dpx(6)), verticalArrangement = Arrangement.spacedBy(dpx(8))) {
            // Rows are keyed by item id.
            items(list.size, PickItemsKey(list) { _, it -> it.id }, PickItemsNull(list)) { i ->
                PickItemsContent(list, selSet, vod, ctx, i)
            }
        }
    }
}

/** One entry of the picker: tick, logo, title and group; OK ticks or unticks it. */
@Composable
fun PickRow(title: String, group: String, logo: String?, selected: Boolean, onClick: () -> Unit) {
    // A row of the picker. It fills with the focus colour while focused, and shows the accent
    // border only when it is ticked and not focused.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(dpx(12))
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (focused) DS.focusFill else Color(0x12FFFFFF))
            .border(1.dp, if (selected && !focused) accent1 else Color.Transparent, shape)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = dpx(16), vertical = dpx(10)),
        horizontalArrangement = Arrangement.spacedBy(dpx(14)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Text and the empty tick box switch colour together with the focus fill.
        val ink = if (focused) DS.focusInk else Color.White
        // A ticked box is filled with the accent colour and carries a check mark; an unticked box
        // is a faint square.
        Box(Modifier.size(dpx(28)).clip(RoundedCornerShape(dpx(6))).background(if (selected) accent1 else ink.copy(alpha = 0.15f)), Alignment.Center) {
            if (selected) AppIcon(AIcon.Check, Color.White, size = dpx(18))
        }
        // The 44 dp box holds its place even without a logo, so the titles line up.
        Box(Modifier.size(dpx(44)), Alignment.Center) {
            if (logo != null) AsyncImage(logo, null, Modifier.size(dpx(44)), contentScale = ContentScale.Fit)
        }
        Column(Modifier.weight(1f)) {
            Text(title, color = ink, fontSize = spx(20), fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
            Text(group, color = if (focused) ink.copy(alpha = 0.7f) else muted, fontSize = spx(14), maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
        }
    }
}

/** A short haptic tick of [type] (a HapticFeedbackConstants value) on the activity's window. */
fun playHaptic(ctx: Context, type: Int) {
    // The wrapper chain is walked down to the Activity. If none is found, c ends up as null or a
    // non-activity context, and the safe call does nothing.
    var c: Context? = ctx
    while (c is ContextWrapper && c !is Activity) c = c.baseContext
    (c as? Activity)?.window?.decorView?.performHapticFeedback(type)
}

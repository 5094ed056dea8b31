/*
 * Holds the Compose screens that let a user reorder and hide blocks, plus a large clock; the
 * catalogues HOME_BLOCKS and BOOMER_BLOCKS (HomeBlocks.kt) pair block ids with German titles and
 * descriptions. BlockLayoutPage draws any BlockLayout from its order, shown, block, setShown, move
 * and reset members: first a numbered preview of the visible blocks, then one control row per
 * block, with every change written back through the layout using the Context. HomeLayoutPage
 * applies this to HomeLayout and adds a button that switches HomeEdit.active on and bumps
 * AppNav.homeSignal, the switch of the simplified home (Boomer) and, while it is on, BoomerLayout's
 * page. HomeEditBar gives the same controls for one block, and ClockWidget redraws
 * itself once a minute.
 */
package com.brivenix.app.ui.home

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.General
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppNav
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.SmallPill
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.settings.ConfirmPill
import com.brivenix.app.ui.settings.Hint
import com.brivenix.app.ui.settings.SectionTitle
import com.brivenix.app.ui.settings.ToggleRow
import kotlinx.coroutines.delay
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
internal fun BlockLayoutPage(ctx: Context, layout: BlockLayout, intro: String) {
    Hint(intro)
    // Keeps the order of layout.order but drops ids that shown() rejects or block() cannot
    // resolve. With order [hero, tiles, resume] and tiles hidden, the preview reads "1. <hero
    // title>", "2. <resume title>", so the numbers count visible positions only.
    val order = layout.order.filter { layout.shown(it) }.mapNotNull { layout.block(it)?.title }
    Column(
        Modifier.widthIn(max = 900.dp).clip(RoundedCornerShape(12.dp))
            .background(Color(0x22FFFFFF)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text("So sieht die Reihenfolge aus", color = muted, fontSize = 13.sp)
        // With every block hidden or unknown, the list is empty and this placeholder line is shown
        // in its place.
        if (order.isEmpty()) Text("Nichts gezeigt", color = muted, fontSize = 15.sp)
        order.forEachIndexed { i, t ->
            // already translated here, so the text is shown as is
            Text("${i + 1}.  ${Lang.tr(t)}", color = Color.White, fontSize = 15.sp, raw = true)
        }
    }
    // Walks the full order, hidden blocks included, so a hidden block can be switched on again;
    // ids without a block are skipped silently.
    for (id in layout.order) {
        val blk = layout.block(id) ?: continue
        val shown = layout.shown(id)
        Row(
            Modifier.fillMaxWidth().widthIn(max = 900.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    blk.title, color = if (shown) Color.White else muted,
                    fontSize = 18.sp, fontWeight = FontWeight.SemiBold,
                )
                Text(blk.sub, color = muted, fontSize = 13.sp)
            }
            // Fixed blocks get neither a visibility pill nor move pills, so this page cannot hide
            // or move them.
            if (blk.fixed) {
                Text("Immer oben", color = muted, fontSize = 13.sp)
            } else {
                // The label and icon show the current state, and the click passes the negation of
                // the shown value read during this composition.
                SmallPill(
                    if (shown) "Gezeigt" else "Versteckt",
                    icon = if (shown) AIcon.Eye else AIcon.EyeOff,
                ) { layout.setShown(ctx, id, !shown) }
            }
            if (!blk.fixed) {
                // Up passes a step of -1 and down passes 1; what happens at either end of the
                // order is left to move.
                SmallPill("Hoch", icon = AIcon.Up) { layout.move(ctx, id, -1) }
                SmallPill("Runter", icon = AIcon.Down) { layout.move(ctx, id, 1) }
            }
        }
    }
    // Reset goes through ConfirmPill rather than a plain pill, because it throws away the whole
    // custom order and visibility.
    ConfirmPill("Auf Standard zurücksetzen") { layout.reset(ctx) }
}

@Composable
internal fun HomeLayoutPage(ctx: Context) {
    ToggleRow(
        "Einfache Startseite",
        "Große Uhr, große Sender-Knöpfe und deine ausgewählten Filme und Serien statt der Filme- und Serien-Startseite.",
        Boomer.enabled,
    ) { Boomer.set(ctx, it) }
    PillButton("Direkt auf der Startseite bearbeiten", primary = true, icon = AIcon.Sliders) {
        // Edit mode is switched on before the signal is incremented, so anything reacting to the
        // new homeSignal value already sees HomeEdit.active as true; the counter changes on every
        // press, even when edit mode was already on.
        HomeEdit.active = true
        AppNav.homeSignal = AppNav.homeSignal + 1
    }
    Hint(
        "Öffnet die echte Startseite mit deinen Titeln. Über jeder Reihe erscheint " +
            "eine Leiste zum Verschieben und Ein- oder Ausblenden.",
    )
    BlockLayoutPage(
        ctx, HomeLayout,
        "Oder hier in der Liste: Schalte Reihen und Widgets ein oder aus und schiebe sie " +
            "mit „Hoch“ und „Runter“ an die Stelle, die du möchtest. Die Änderung gilt sofort.",
    )
    if (Boomer.enabled) {
        SectionTitle("Einfache Startseite")
        BlockLayoutPage(ctx, BoomerLayout, "Reihen und Widgets der einfachen Startseite: einschalten, ausschalten und verschieben.")
    }
}

@Composable
fun ClockWidget(modifier: Modifier = Modifier.fillMaxWidth().padding(start = rowPadX + 2.dpx, top = 18.dpx, end = rowPadX), timeSp: Int = 64, dateSp: Int = 24) {
    // now holds the epoch millis being displayed. The Unit-keyed effect starts once while the
    // widget stays in composition and is cancelled when it leaves.
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    LaunchedEffect(Unit) {
        while (true) {
            now = System.currentTimeMillis()
            // wake up just after the next full minute
            delay(60_050L - now % 60_000L)
        }
    }
    // A timeFmt of 1 forces 24-hour time, 2 forces 12-hour time, and any other value follows
    // General.sys24.
    val use24 = when (General.timeFmt) { 1 -> true; 2 -> false; else -> General.sys24 }
    // The zone and default locale are read only when a formatter is built. timeFmt is rebuilt when
    // use24 changes, and dateFmt is built once for the widget's lifetime.
    val timeFmt = remember(use24) {
        SimpleDateFormat(if (use24) "HH:mm" else "h:mm a", Locale.getDefault()).apply {
            timeZone = General.zone()
        }
    }
    val dateFmt = remember {
        DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).apply {
            timeZone = General.zone()
        }
    }
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(24.dpx), verticalAlignment = Alignment.Bottom) {
        // raw = true passes the formatted time and date through unchanged, as the preview lines
        // do.
        Text(timeFmt.format(Date(now)), color = Color.White, fontSize = timeSp.spx, fontWeight = FontWeight.ExtraBold, maxLines = 1, raw = true)
        Text(
            dateFmt.format(Date(now)), color = Tok.textLow, fontSize = dateSp.spx,
            modifier = Modifier.padding(bottom = 10.dpx), maxLines = 1, raw = true,
        )
    }
}

@Composable
internal fun HomeEditBar(ctx: Context, id: String, modifier: Modifier = Modifier) {
    // An unknown id renders nothing, and visibility is read from HomeLayout itself rather than
    // from a passed-in layout.
    val blk = HomeLayout.block(id) ?: return
    val shown = HomeLayout.shown(id)
    Row(
        modifier.fillMaxWidth().padding(horizontal = DS.pageX, vertical = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(if (shown) 0x33FFFFFF else 0x22FF8A4C))
            .padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            blk.title, color = if (shown) Color.White else muted, fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f),
        )
        if (!shown) Text("Versteckt", color = Color(0xFFFFB86B), fontSize = 14.sp)
        if (blk.fixed) {
            Text("Immer oben", color = muted, fontSize = 13.sp)
        } else {
            // Unlike the list page, the visibility pill here comes after the move pills, and its
            // label names the action (Ausblenden/Einblenden) instead of the current state.
            SmallPill("Hoch", icon = AIcon.Up) { HomeLayout.move(ctx, id, -1) }
            SmallPill("Runter", icon = AIcon.Down) { HomeLayout.move(ctx, id, 1) }
            SmallPill(
                if (shown) "Ausblenden" else "Einblenden",
                icon = if (shown) AIcon.EyeOff else AIcon.Eye,
            ) { HomeLayout.setShown(ctx, id, !shown) }
        }
    }
}

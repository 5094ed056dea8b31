/*
 * The live view panel: drawn over the screens while ViewLive.active, it changes the view settings
 * (card size, artwork, preview style, text size) while the screen behind shows the result at once.
 * The screen pills switch the tab behind it (onPlay with the tab index), closing an open category
 * or browse screen first (onOpenCategories); on the home tab a card found by RowPosterCard opens
 * its preview as a demo (ViewLive.demoId). "Weitere Einstellungen" leaves the panel for the view
 * settings page (onOpenFavorites). Back closes the panel.
 */
package com.brivenix.app.ui.common

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brivenix.app.General
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text

// Tabs the panel can put behind itself: label and tab index as goTab numbers them.
private val LIVE_TABS = listOf("Start" to 0, "Filme" to 1, "Serien" to 2, "Live TV" to 3)

/** Live-Ansicht: Ansichts-Einstellungen mit sofortiger Wirkung auf den Bildschirm dahinter. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ViewLivePanel(
    context: Context,
    onPlay: (Int) -> Unit,
    onOpenCategories: () -> Unit,
    onOpenFavorites: () -> Unit,
) {
    val grab = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { grab.requestFocus() } }
    // The demo card is chosen again next time the panel opens.
    DisposableEffect(Unit) { onDispose { ViewLive.demoId = null } }
    BackHandler { ViewLive.active = false }
    val shape = RoundedCornerShape(dpx(18))
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.CenterEnd) {
        Column(
            Modifier
                .padding(dpx(24))
                .width(dpx(420))
                .fillMaxHeight()
                .clip(shape)
                .background(Color(0xF2141418))
                .border(1.dp, Color(0x26FFFFFF), shape)
                .verticalScroll(rememberScrollState())
                .padding(dpx(22)),
            verticalArrangement = Arrangement.spacedBy(dpx(12)),
        ) {
            Text("Ansicht", color = Color.White, fontSize = spx(22), fontWeight = FontWeight.Bold)
            Text("Die Ansicht dahinter ändert sich sofort. Zurück schließt.", color = muted, fontSize = spx(14))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(dpx(8)), verticalArrangement = Arrangement.spacedBy(dpx(8))) {
                LIVE_TABS.forEach { (label, tab) ->
                    FilterPill(
                        label, ViewLive.tab == tab,
                        if (ViewLive.tab == tab) Modifier.focusRequester(grab) else Modifier,
                        compact = true,
                    ) {
                        ViewLive.tab = tab
                        // A new tab elects its own demo card.
                        ViewLive.demoId = null
                        onOpenCategories()
                        onPlay(tab)
                    }
                }
            }
            Text("Kartengröße", color = muted, fontSize = spx(14))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(dpx(8)), verticalArrangement = Arrangement.spacedBy(dpx(8))) {
                listOf("Klein", "Normal", "Groß").forEachIndexed { i, label ->
                    FilterPill(label, General.cardSize == i, compact = true) { General.setCardView(context, i, General.cardArt) }
                }
            }
            Text("Bilder bei Filmen und Serien", color = muted, fontSize = spx(14))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(dpx(8)), verticalArrangement = Arrangement.spacedBy(dpx(8))) {
                listOf("Cover", "Szenenbild").forEachIndexed { i, label ->
                    FilterPill(label, General.cardArt == i, compact = true) { General.setCardView(context, General.cardSize, i) }
                }
            }
            Text("Vorschau beim Markieren", color = muted, fontSize = spx(14))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(dpx(8)), verticalArrangement = Arrangement.spacedBy(dpx(8))) {
                listOf("Infos auf dem Poster", "Breites Szenenbild").forEachIndexed { i, label ->
                    FilterPill(label, General.previewStyle == i, compact = true) {
                        General.setPreviewStyle(context, i)
                        // The demo card opens again in the new style.
                        ViewLive.demoId = null
                    }
                }
            }
            Text("Schriftgröße (gilt für die ganze App)", color = muted, fontSize = spx(14))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(dpx(8)), verticalArrangement = Arrangement.spacedBy(dpx(8))) {
                General.TEXT_SCALES.forEachIndexed { i, label ->
                    FilterPill(label, General.textScaleIdx == i, compact = true) { General.setTextScale(context, i) }
                }
            }
            PillButton("Weitere Einstellungen", icon = AIcon.Sliders) { onOpenFavorites() }
            PillButton("Schließen") { ViewLive.active = false }
        }
    }
}

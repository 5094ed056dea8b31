/*
 * Lays out one horizontal row of home-screen cards, reading sizes and gaps from a CardGrid that an
 * enclosing composable must provide through LocalCardGrid. Each item picks its card by its kind
 * and the row style, and the optional focus requester is attached only to the row's first card.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.brivenix.app.data.dpx
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.ui.common.restoreFocus

  /**
   * Has no default, so composing a CardGridRow outside a provider for this local throws at the
   * first read.
   */
  private val LocalCardGrid = compositionLocalOf<CardGrid> { error("CardGrid not provided") }

/**
 * One home-row of cards. `style` 1 lays out landscape cards, every other style
 * poster tiles; live items always get a channel card. `reorder` is handed on to
 * the landscape and poster cards.
 */
@Composable
private fun CardGridRow(
  row: List<Item>,
  first: Boolean,
  style: Int,
  live: Boolean,
  firstRequester: FocusRequester?,
  onOpen: (Item) -> Unit,
  reorder: List<Item>? = null,
) {
  val grid = LocalCardGrid.current
  // Landscape and live rows use the grid's regular gap, the other rows the poster gap.
  val posterGap = if (style == 1 || live) grid.gap else grid.posterGap
  // The first row of a block gets a fixed top gap; every other row the row gap.
  val f = if (first) dpx(12) else posterGap
  // Rows carry only top padding, so stacked rows are separated by that top gap; for example, a
  // non-first poster row with live false gets posterGap both above it and between its cards.
  Row(
    modifier =
      Modifier.padding(start = rowPadX, top = f, end = rowPadX),
    horizontalArrangement = Arrangement.spacedBy(posterGap),
    verticalAlignment = Alignment.Top,
  ) {
    row.forEachIndexed { index, item ->
      // Only the FIRST cell carries the row's focus requester.
      var focusMod = if (index == 0 && firstRequester != null) Modifier.focusRequester(firstRequester) else Modifier
      if (item.kind == Kind.LIVE) {
        // Live items get a channel card, with no focus restore and no reorder list.
        ChannelNowCard(item, Modifier.width(grid.chan).then(focusMod), onClick = { onOpen(item) })
      } else if (style == 1) {
        // The row's focus requester is chained after the width and focus restore, so the first
        // landscape or poster card keeps both.
        focusMod = Modifier.width(grid.land).restoreFocus(item.id).then(focusMod)
        LandscapeCard(item, focusMod, reorder, onClick = { onOpen(item) })
      } else {
        focusMod = Modifier.width(grid.poster).restoreFocus(item.id).then(focusMod)
        PosterTile(item, focusMod, reorder, onClick = { onOpen(item) })
      }
    }
  }
}

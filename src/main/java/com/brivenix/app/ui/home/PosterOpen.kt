/*
 * No-argument action that calls onOpen with its stored item, for RowPosterCard.
 */
package com.brivenix.app.ui.home

import com.brivenix.app.domain.Item

internal class PosterOpen(val onOpen: (Item) -> Unit, val item: Item) : () -> Unit { override fun invoke() = onOpen(item) }

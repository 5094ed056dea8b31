/*
 * Captures onOpen and one item; invoking it opens that item from LandscapeCard.
 */
package com.brivenix.app.ui.home

import com.brivenix.app.domain.Item

internal class LandscapeOpen(val onOpen: (Item) -> Unit, val item: Item) : () -> Unit { override fun invoke() = onOpen(item) }

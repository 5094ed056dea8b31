/*
 * Scrolls enclosing containers so that a region reaching above the requester's content comes into
 * view.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import com.brivenix.app.data.dpx

private suspend fun Density.bringRowTitleIntoView(req: BringIntoViewRequester) {
    val offset = 60.dpx().toPx()
    // The rect runs from offset above the top to offset below it and is 3 × offset wide, so space
    // above is revealed too.
    req.bringIntoView(Rect(0f, -offset, 3f * offset, offset))
}

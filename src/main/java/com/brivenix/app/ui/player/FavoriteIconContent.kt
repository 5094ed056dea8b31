/*
 * Draws a filled or empty favourite star in the caller's tint.
 */
package com.brivenix.app.ui.player

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.brivenix.app.data.PT

class FavoriteIconContent(private val fav: Boolean) : @Composable (Color) -> Unit {
    @Composable
    override fun invoke(c: Color) {
        // A filled star turns PT.gold only when the tint is exactly White; any other tint is kept.
        PlayerIcon(if (fav) PIcon.StarOn else PIcon.StarOff, if (fav && c == Color.White) PT.gold else c)
    }
}

/*
 * The app's symbols have no art yet: AppIcon and MenuIcon draw the plain placeholder for one, a
 * single solid round shape in the tint the caller gives and the size asked for, so tints tell
 * things and a control's states apart. A button that shows only a symbol carries its word beside
 * it. AppIcon takes an AIcon, MenuIcon a menu tab's number, and FIcon names the symbols of the
 * filter pills.
 */
package com.brivenix.app.ui.common

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Symbol of a filter pill, with the AIcon it shows. */
enum class FIcon(val glyph: AIcon) {
    Genre(AIcon.Tag),
    Sort(AIcon.Sliders),
    View(AIcon.Layers),
    Grid(AIcon.Grid),
    Country(AIcon.Globe),
    Reset(AIcon.Refresh),
    Rating(AIcon.Star),
    Year(AIcon.History),
}

/** The placeholder of [icon] in [tint], [size] wide and high. */
@Composable
fun AppIcon(icon: AIcon, tint: Color, modifier: Modifier = Modifier, size: Dp = 24.dp) {
    Canvas(modifier.size(size)) { placeholder(tint) }
}

/**
 * The placeholder of a menu tab's symbol (0 start page, 1 movies, 2 series, 3 live TV, 4 search,
 * 5 settings, 6 playlists, 7 favourites, 9 history) in [tint]. The caller's modifier sets the size.
 */
@Composable
fun MenuIcon(tab: Int, tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) { placeholder(tint) }
}

/** The symbols' placeholder: one solid round shape in [tint], filling the shorter side. */
fun DrawScope.placeholder(tint: Color) = drawCircle(tint)

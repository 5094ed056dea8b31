/*
 * Builds the background brush for a featured game card, blending the two team colours into the
 * card colour.
 */
package com.brivenix.app.ui.sport

import androidx.compose.ui.graphics.Brush
import com.brivenix.app.data.SportData
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.common.accent2

// Horizontal gradient from the home team's colour through the card colour to the away team's colour.
fun featuredBrush(g: SportData.Game): Brush {
    // If teamColor gives null, accent1 stands in for home and accent2 for away.
    val homeColor = teamColor(g.home.color) ?: accent1
    val awayColor = teamColor(g.away.color) ?: accent2
    // Team colours at 30% alpha sit at the edges with the opaque card colour centred.
    return Brush.horizontalGradient(listOf(homeColor.copy(alpha = 0.3f), Tok.card, awayColor.copy(alpha = 0.3f)))
}

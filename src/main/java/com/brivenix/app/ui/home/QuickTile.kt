/*
 * Holds one tile's display data and click action; image and logos are optional.
 */
package com.brivenix.app.ui.home

import androidx.compose.ui.graphics.Color

class QuickTile(
    val title: String, val sub: String, val icon: Int,
    val colorStart: Color, val colorEnd: Color, val iconColor: Color,
    val image: String? = null, val logos: List<String> = emptyList(),
    val onClick: () -> Unit,
)

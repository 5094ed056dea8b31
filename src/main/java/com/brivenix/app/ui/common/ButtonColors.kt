/*
 * Pairs a background and a text colour for one button style.
 */
package com.brivenix.app.ui.common

import androidx.compose.ui.graphics.Color

class ButtonColors(val bg: Color, val text: Color)

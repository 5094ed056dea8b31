/*
 * Bare names the sport screens use for colours (Bg, Accent, TextLo), taken from the common
 * palette, and SportIcon: the symbol of a sport tag drawn as a text glyph.
 */
package com.brivenix.app.ui.sport

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.common.bg
import com.brivenix.app.ui.common.muted

// Screen background, heading accent and low-emphasis text of the sport pages.
internal val Bg: Color get() = bg
internal val Accent: Color get() = accent1
internal val TextLo: Color get() = muted

// Symbol per sport tag; unknown tags and "all" get the trophy.
private val SPORT_GLYPHS = mapOf(
    "soccer" to "\u26BD", "football" to "\uD83C\uDFC8", "basketball" to "\uD83C\uDFC0",
    "hockey" to "\uD83C\uDFD2", "baseball" to "\u26BE", "tennis" to "\uD83C\uDFBE",
    "golf" to "\u26F3", "racing" to "\uD83C\uDFC1", "mma" to "\uD83E\uDD4A",
)

/** Symbol of the sport [tag] in [color] at [fontSize]. */
@Composable
fun SportIcon(tag: String, modifier: Modifier = Modifier, color: Color = Color.White, fontSize: TextUnit = TextUnit.Unspecified) {
    Text(SPORT_GLYPHS[tag] ?: "\uD83C\uDFC6", modifier, color = color, fontSize = fontSize, maxLines = 1)
}

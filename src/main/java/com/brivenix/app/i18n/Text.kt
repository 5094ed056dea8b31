/*
 * The app's Text: translates a German interface text through Lang.tr, then draws it with the
 * material3 Text. Names, addresses, codes and other data pass one of the switches (raw, verbatim,
 * noTranslate, literal, translated, translate = false) and are drawn as given.
 */
package com.brivenix.app.i18n

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import java.text.DecimalFormatSymbols

/**
 * The common form. It has fewer parameters than the material3 Text, so in a file that imports
 * both, a call that fits both resolves here (Kotlin prefers the candidate with fewer unused
 * defaults).
 */
@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = LocalTextStyle.current,
    raw: Boolean = false,
    verbatim: Boolean = false,
    noTranslate: Boolean = false,
    literal: Boolean = false,
    translate: Boolean = true,
) = Text(
    text, modifier, color, fontSize, fontWeight, letterSpacing, textAlign, lineHeight, overflow, maxLines, style,
    raw, verbatim, noTranslate, literal, translate, translated = false,
)

/**
 * The full form. [translated] marks a text that is already in the interface language, [bold]
 * stands for FontWeight.Bold when no [fontWeight] is given, [selectable] lets the user select and
 * copy the text, [marquee] scrolls a line too long for its space, and [localizeDigits] writes the
 * digits 0-9 with the digits of the interface locale.
 */
@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = LocalTextStyle.current,
    raw: Boolean = false,
    verbatim: Boolean = false,
    noTranslate: Boolean = false,
    literal: Boolean = false,
    translate: Boolean = true,
    translated: Boolean = false,
    selectable: Boolean = false,
    marquee: Boolean = false,
    bold: Boolean = false,
    localizeDigits: Boolean = false,
) {
    val asGiven = raw || verbatim || noTranslate || literal || translated || !translate
    val shown = (if (asGiven) text else Lang.tr(text)).let { if (localizeDigits) localDigits(it) else it }
    val draw = @Composable {
        androidx.compose.material3.Text(
            shown,
            if (marquee) modifier.basicMarquee() else modifier,
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight ?: if (bold) FontWeight.Bold else null,
            letterSpacing = letterSpacing,
            textAlign = textAlign,
            lineHeight = lineHeight,
            overflow = overflow,
            maxLines = if (marquee) 1 else maxLines,
            style = style,
        )
    }
    if (selectable) SelectionContainer { draw() } else draw()
}

/** [s] with the digits 0-9 replaced by those of the interface locale (unchanged where they match). */
private fun localDigits(s: String): String {
    val zero = DecimalFormatSymbols.getInstance(Lang.locale()).zeroDigit
    if (zero == '0') return s
    return String(CharArray(s.length) { i -> s[i].let { if (it in '0'..'9') zero + (it - '0') else it } })
}

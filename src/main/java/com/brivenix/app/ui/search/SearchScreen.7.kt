/*
 * Renders an on-screen search keyboard as a Compose column of weighted key rows: a digit row that
 * is always shown, three rows picked by two remembered mode flags, and a bottom bar of action
 * keys. The keyboard stores no text of its own; every press becomes a caller callback (onKey with
 * the key's text, or onSpace, onDelete, onClear, onPhone or onVoice). Focus enters through
 * firstKey on the "1" key. onRight is handed to the rightmost key of each row, so the caller
 * decides what happens when focus moves right past the edge.
 */
package com.brivenix.app.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.brivenix.app.ui.common.AIcon

// Bildschirmtastatur: Ziffernzeile, Buchstaben-, Symbol- oder Sonderzeichenzeilen und eine
// untere Leiste mit Leer, optional Handy und Mikro, Umschalter und Alles.
@Composable
fun SearchKeyboard(
    modifier: Modifier,
    onKey: (String) -> Unit,
    onSpace: () -> Unit,
    onDelete: () -> Unit,
    onClear: () -> Unit,
    onPhone: (() -> Unit)?,
    onVoice: (() -> Unit)?,
    firstKey: FocusRequester,
    onFocusChange: (Boolean) -> Unit,
    /** Wird an die jeweils letzte Taste einer Zeile weitergegeben. */
    onRight: () -> Boolean,
) {
    // Both flags survive recomposition, and the when below gives numeric priority over symbols.
    var numeric by remember { mutableStateOf(false) }
    var symbols by remember { mutableStateOf(false) }
    val rows = when {
        numeric -> KB_SYMBOLS
        symbols -> KB_SPECIAL
        else -> KB_LETTERS
    }

    // Each row fills the width and splits it by weight, so equal weight sums give equally wide
    // keys across rows.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Ziffernzeile (immer)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
            // firstKey sits on index 0 ("1") and onRight only on index 9 ("0").
            KB_DIGITS.forEachIndexed { i, d ->
                KbKey(
                    d.toString(),
                    Modifier
                        .weight(1f)
                        .then(if (i == 0) Modifier.focusRequester(firstKey) else Modifier),
                    onFocusChange, onRight = if (i == KB_DIGITS.lastIndex) onRight else null,
                ) { onKey(d.toString()) }
            }
        }
        // Each layout list holds exactly three rows, and rowIndex 2 gets the mode toggle and
        // delete. In letter mode the sums match the digit row: 0.5+9+0.5 = 10 and 1.5+7+1.5 = 10.
        rows.forEachIndexed { rowIndex, row ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
                // Einrückung der mittleren Zeile (nicht im Symbolmodus)
                if (rowIndex == 1 && !numeric) Spacer(Modifier.weight(0.5f))
                // Umschalter links in der untersten Zeile
                if (rowIndex == 2) {
                    // In symbol mode this returns to letters; otherwise it flips between letters
                    // and the special rows.
                    KbKey(if (numeric) "ABC" else "#+=", Modifier.weight(1.5f), onFocusChange, null) {
                        if (numeric) numeric = false else symbols = !symbols
                    }
                }
                row.forEachIndexed { idx, ch ->
                    KbKey(ch.toString(), Modifier.weight(1f), onFocusChange,
                        onRight = if (rowIndex < 2 && idx == row.lastIndex) onRight else null) { onKey(ch.toString()) }
                }
                // Einrückung der mittleren Zeile (nicht im Symbolmodus)
                if (rowIndex == 1 && !numeric) Spacer(Modifier.weight(0.5f))
                // Löschen rechts in der untersten Zeile
                if (rowIndex == 2) {
                    // Delete is the rightmost key of the bottom row, so it gets onRight instead of
                    // the last character.
                    KbKey("⌫", Modifier.weight(1.5f), onFocusChange, onRight) { onDelete() }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
            // Fehlen Handy oder Mikro, wird Leer breiter, damit die Leiste voll bleibt.
            val fn = when {
                // With both keys present, Leer holds 2 of 8.1 total weight (about 25%); with
                // neither, it holds 4.5 of 7.8 (about 58%).
                onPhone != null && onVoice != null -> 2f      // Leer · Handy · Mikro · äöü · Alles
                onPhone != null -> 2.6f                       // Leer · Handy · äöü · Alles
                onVoice != null -> 3.9f                       // Leer · Mikro · äöü · Alles
                else -> 4.5f                                  // Leer · äöü · Alles
            }
            KbKey("Leer", Modifier.weight(fn), onFocusChange, null) { onSpace() }
            if (onPhone != null) {
                KbKey("Handy", Modifier.weight(1.9f), onFocusChange, null, icon = AIcon.Phone) { onPhone() }
            }
            // Sprachsuche
            if (onVoice != null) {
                KbKey("", Modifier.weight(0.9f), onFocusChange, null, icon = AIcon.Mic) { onVoice() }
            }
            // Umschalter zwischen äöü/Sonderzeichen und abc
            KbKey(
                if (symbols) "abc" else "äöü",
                Modifier.weight(1.5f), onFocusChange, null,
            ) { symbols = !symbols; numeric = false }
            // Alles is the rightmost key of the bar and calls onClear.
            KbKey("Alles", Modifier.weight(1.8f), onFocusChange, onRight) { onClear() }
        }
    }
}

private val KB_DIGITS = "1234567890"

/**
 * QWERTZ rows; the middle row has nine keys, and its two half spacers fill it to a weight of ten.
 */
private val KB_LETTERS = listOf("qwertzuiop", "asdfghjkl", "yxcvbnm")

/**
 * The first row repeats the digits, and the ten-key middle row needs no indent spacer.
 */
private val KB_SYMBOLS = listOf("1234567890", "-/:;()€&@\"", ".,?!'*+#%")

/**
 * Umlauts in lower and upper case, then a longer row of punctuation.
 */
private val KB_SPECIAL = listOf("äöüß", "ÄÖÜẞ", "~+*=<>^_|[]{}½§")

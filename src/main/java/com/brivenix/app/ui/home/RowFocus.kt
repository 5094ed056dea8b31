/*
 * Tells the cards of a home row whether the row holds the focus, so the cards that do not hold it
 * themselves can dim. The row provides it; false outside any row.
 */
package com.brivenix.app.ui.home

import androidx.compose.runtime.compositionLocalOf

val LocalRowFocus = compositionLocalOf { false }

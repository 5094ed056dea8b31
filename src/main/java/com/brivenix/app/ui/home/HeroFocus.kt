/*
 * Keeps one FocusRequester, created when the object initialises.
 */
package com.brivenix.app.ui.home

import androidx.compose.ui.focus.FocusRequester

/** Общий FocusRequester для передачи фокуса из hero. */
object HeroFocus {
    val second = FocusRequester()
}

/*
 * Key modifiers that split a held D-pad center press from a short click and send Menu key presses
 * to a callback. A remembered LongOk holder shares a done flag and a timer between KeyDown and
 * KeyUp. The first KeyDown starts a 350 ms timer, and repeat events are consumed once the press
 * counts as long. KeyUp then either calls onLong or lets the normal click through.
 */
package com.brivenix.app.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hold time in ms after which a center press counts as long. For example, a release at 200 ms
 * gives a normal click.
 */
const val LONG_OK_MS = 350L //define long enter

private class LongOk { var done = false; var timer: Job? = null }

// D-pad-Center gehalten → onLong(); kurz → durchreichen (=
// normaler OK-Klick). KEY_MENU → onMenu.
@Composable
private fun Modifier.longOkKeys(onMenu: () -> Unit, onLong: () -> Unit): Modifier {
    val st = remember { LongOk() }
    val scope = rememberCoroutineScope()
    return this.onPreviewKeyEvent { e ->
        when {
            e.key == Key.Menu && e.type == KeyEventType.KeyDown -> {
                onMenu(); true
            }

            e.key == Key.DirectionCenter && e.type == KeyEventType.KeyDown -> {
                val native = e.nativeKeyEvent
                // The first KeyDown returns false so a short press still reaches the click
                // handler. Cancelling first drops any timer left from an earlier press.
                if (native.repeatCount == 0) {
                    st.done = false
                    st.timer?.cancel()
                    st.timer = scope.launch { delay(LONG_OK_MS); st.done = true }
                    false
                } else {
                    // Langdruck per Timer oder isLongPress erkannt.
                    if (st.done || native.isLongPress) {
                        st.done = true
                        true
                    } else false
                }
            }

            e.key == Key.DirectionCenter && e.type == KeyEventType.KeyUp -> {
                // The timer is cancelled before done is checked. A release before 350 ms therefore
                // leaves done false, and the timer cannot set it afterwards.
                st.timer?.cancel()
                st.timer = null
                if (st.done) {
                    st.done = false
                    onLong()
                    true // Long-Konsum → kein Click beim Loslassen
                } else {
                    false // kurz → normaler Klick durch
                }
            }

            else -> false
        }
    }
}

/**
 * Both the Menu key and a long press call onFav.
 */
@Composable
fun Modifier.favKeys(onFav: () -> Unit): Modifier = longOkKeys(onFav, onFav)

@Composable
fun Modifier.menuKeys(onMenu: () -> Unit, onLong: () -> Unit): Modifier = longOkKeys(onMenu, onLong)

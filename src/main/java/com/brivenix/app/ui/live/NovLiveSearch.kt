/*
 * Shows a modal search dialog in which the user edits a query and then applies it or closes the
 * dialog. The text is local state seeded from `initial`, and every edit path caps it at 80
 * characters. The field's Done action and the show-results button both pass the trimmed text to
 * `onApply`. Outside the compact touch layout, an on-screen keyboard is added unless the system
 * keyboard setting is on, and three focus requesters link the field, the first key and the
 * show-results button.
 */
package com.brivenix.app.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.brivenix.app.R
import com.brivenix.app.data.AppSettings
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.Field
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.common.compactTouchLayout
import com.brivenix.app.ui.search.SearchKeyboard
import kotlinx.coroutines.delay

@Composable
fun NovLiveSearch(initial: String, onApply: (String) -> Unit, onClose: () -> Unit) {
    val compact = compactTouchLayout()
    // `remember` has no keys, so `initial` is read only on first composition and a later change to
    // it does not reset what the user typed.
    var text by remember { mutableStateOf(initial) }
    val inputFocus = remember { FocusRequester() }
    val keyboardFocus = remember { FocusRequester() }
    val ctaFocus = remember { FocusRequester() }
    val inputModeManager = LocalInputModeManager.current
    // Turning off the platform default width lets the Column set the dialog's size: 90% of the
    // window width, capped at 850dp.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Outside the compact touch layout, switch to key input and focus the field or the first key.
        LaunchedEffect(Unit) {
            if (!compact) {
                // The pause lets the dialog content compose so the focus requesters are attached
                // before `requestFocus` runs.
                delay(100)
                inputModeManager.requestInputMode(InputMode.Keyboard)
                (if (AppSettings.systemKeyboard) inputFocus else keyboardFocus).requestFocus()
            }
        }
        Column(
            Modifier
                .fillMaxWidth(0.9f)
                .widthIn(max = 850.dp)
                .background(Color(0xFF141416), RoundedCornerShape(18.dp))
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                stringResource(R.string.nov_live_search),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                translated = true,
            )
            Field(
                text,
                { text = it.take(80) },
                stringResource(R.string.nov_live_search_hint),
                modifier = Modifier.focusRequester(inputFocus),
                onDone = { onApply(text.trim()) },
                showCursor = compact,
            )
            if (!compact && !AppSettings.systemKeyboard) {
                SearchKeyboard(
                    modifier = Modifier.fillMaxWidth(),
                    onKey = { text = (text + it).take(80) },
                    onSpace = { if (text.isNotEmpty() && !text.endsWith(" ")) text = (text + " ").take(80) },
                    onDelete = { text = text.dropLast(1) },
                    onClear = { text = "" },
                    null,
                    null,
                    firstKey = keyboardFocus,
                    onFocusChange = {},
                    onRight = { ctaFocus.requestFocus(); true },
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                PillButton(
                    stringResource(R.string.nov_live_show_results),
                    Modifier.focusRequester(ctaFocus),
                    primary = true,
                    onClick = { onApply(text.trim()) },
                )
                // Cancel calls `onClose` as a dismiss request does and never calls `onApply`, so
                // the edited text is dropped.
                PillButton(stringResource(R.string.nov_cancel), primary = true, onClick = onClose)
            }
        }
    }
}

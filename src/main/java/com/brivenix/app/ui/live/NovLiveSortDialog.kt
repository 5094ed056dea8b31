/*
 * Shows a modal dialog where the user picks one ordering for live categories and a separate
 * ordering for live channels, with a back button to close it. The dialog keeps no selection state
 * of its own. The current orders arrive as parameters, and a chip click only reports the chosen
 * NovLiveOrder through onCategories or onChannels. The caller must store that value and pass it
 * back before the highlight moves. Both dismissing the dialog and pressing the back button end in
 * onClose.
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.brivenix.app.R
import com.brivenix.app.domain.NovLiveOrder
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.settings.ChoiceChip

@Composable
fun NovLiveSortDialog(
    categories: NovLiveOrder,
    channels: NovLiveOrder,
    onCategories: (NovLiveOrder) -> Unit,
    onChannels: (NovLiveOrder) -> Unit,
    onClose: () -> Unit,
) {
    // Remembered so the same requester survives recomposition and stays tied to the back button's
    // focusRequester modifier.
    val focus = remember { FocusRequester() }
    // Turning off the platform default width lets the column's own width limits below decide the
    // dialog's size.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // Focus the back button once the first frame has been drawn.
        LaunchedEffect(Unit) {
            // Suspending until a frame has passed lets the back button's focusRequester modifier
            // attach first, because requesting focus through a requester that is not yet attached
            // can fail.
            withFrameNanos {}
            focus.requestFocus()
        }
        // The cap applies before the fraction, so a 1280dp window gives 0.9 × 720 = 648dp and a
        // 600dp window gives 540dp.
        Column(
            modifier =
                Modifier
                    .widthIn(max = 720.dp)
                    .fillMaxWidth(0.9f)
                    .background(
                        Color(0xFF141416),
                        RoundedCornerShape(18.dp),
                    )
                    .padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(stringResource(R.string.nov_live_sort), color = Color.White, fontSize = 23.sp, bold = true)
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                // One block of code builds both columns: true gives the categories column and
                // false gives the channels column, and weight(1f) splits the width evenly between
                // them.
                listOf(true, false).forEach { isCats ->
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Text(
                            stringResource(
                                if (isCats) {
                                    R.string.nov_live_categories
                                } else {
                                    R.string.nov_live_channels
                                },
                            ),
                            color = Color.White,
                            bold = true,
                        )
                        // One chip is made per enum entry, in declaration order. Because the when
                        // is exhaustive, a new entry must get a label here.
                        NovLiveOrder.entries.forEach { o ->
                            val label =
                                when (o) {
                                    NovLiveOrder.SOURCE -> R.string.nov_sort_source
                                    NovLiveOrder.NAME_ASC -> R.string.nov_sort_az
                                    NovLiveOrder.NAME_DESC -> R.string.nov_sort_za
                                    NovLiveOrder.NATURAL -> R.string.nov_sort_natural
                                }
                            // A chip is selected only when it matches its own column's current
                            // order, so each column highlights exactly one chip.
                            ChoiceChip(
                                label = stringResource(label),
                                selected = o == (if (isCats) categories else channels),
                                onClick = {
                                    if (isCats) onCategories(o) else onChannels(o)
                                },
                            )
                        }
                    }
                }
            }
            PillButton(
                text = stringResource(R.string.nov_settings_back),
                onClick = onClose,
                modifier = Modifier.focusRequester(focus),
                primary = true,
            )
        }
    }
}

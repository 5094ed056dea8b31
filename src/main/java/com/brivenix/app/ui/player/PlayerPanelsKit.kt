/*
 * Small building blocks of the player panels: the panel frame used by the track panel, the column
 * header inside a panel, and the track number of a TrackOpt as the panels read it.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivenix.app.data.PT
import com.brivenix.app.data.TrackOpt
import com.brivenix.app.i18n.Text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Rahmen eines Player-Panels am rechten Rand; wie [PSimplePanel]. */
@Composable
fun BoxScope.PPanelFrame(
    contentWidth: Dp,
    title: String,
    hint: String,
    onClose: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) = PSimplePanel(contentWidth, title, hint, onClose, content)

/** Überschrift einer Spalte oder eines Abschnitts in einem Panel. */
@Composable
fun PColumnHeader(text: String) {
    Text(
        text,
        color = PT.t2,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        modifier = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 6.dp),
    )
}

/** Index der Spur innerhalb ihrer Gruppe. */
internal val TrackOpt.index: Int get() = idx

/** Scrollt zur Zeile und fokussiert sie nach zwei Frames (EpisodesPanel und seine Zeilen).
 *  Scrolling leaves two rows above the target; the two frame waits let the lazy list compose the
 *  target row and attach its requester before focus is requested. */
internal fun jumpTo(scope: CoroutineScope, st: LazyListState, reqs: HashMap<Int, FocusRequester>, target: Int) {
    scope.launch {
        st.scrollToItem(maxOf(target - 2, 0))
        withFrameNanos { }
        withFrameNanos { }
        runCatching { reqs.getOrPut(target) { FocusRequester() }.requestFocus() }
    }
}

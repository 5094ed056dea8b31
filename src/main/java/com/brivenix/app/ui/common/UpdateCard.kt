/*
 * Shows a bottom-end card that checks for an app update and reports the outcome. Whether the card
 * appears is decided once per saved state, from the persisted first-card flag and whether a
 * playlist URL is saved. A LaunchedEffect keyed on an attempt counter runs AppUpdate.check and
 * maps the result to a state. That state's phase picks the status text, and its action picks the
 * primary button. Closing the card, or ViewLive.active becoming true, hides it for good.
 */
package com.brivenix.app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.AppUpdate
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.domain.UpdateCardLogic

@Composable
fun UpdateCardHost() {
    val ctx = LocalContext.current
    // Decide once whether the card is shown; the first-card flag is persisted when the logic asks for it.
    val show = rememberSaveable {
        // The flag is read before it is marked, so shouldShow and shouldMarkSeen both see its
        // value on entry.
        val firstCardSeen = AppUpdate.firstCardSeen(ctx)
        val show = UpdateCardLogic.shouldShow(firstCardSeen, PlaylistStore.savedUrl(ctx) != null)
        if (UpdateCardLogic.shouldMarkSeen(firstCardSeen)) AppUpdate.markFirstCardSeen(ctx)
        show
    }
    var closed by rememberSaveable { mutableStateOf(false) }
    // Leaving for the live view closes the card for good.
    val left = ViewLive.active
    // This is keyed on left, so it reruns whenever ViewLive.active flips. Only a true value sets
    // closed, so coming back from the live view does not reopen the card.
    LaunchedEffect(left) { if (left) closed = true }
    if (!show || closed) return

    // These use remember, not rememberSaveable, so recreating the host starts the check again from
    // the start state.
    var state by remember { mutableStateOf(UpdateCardLogic.START) }
    var attempt by remember { mutableStateOf(0) }
    var auto by remember { mutableStateOf(AppUpdate.auto(ctx)) }

    // Runs the update check; bumping `attempt` runs it again.
    LaunchedEffect(attempt) {
        state = UpdateCardLogic.START
        // This is set to true before every check; only the Update button sets it back to false.
        AppUpdate.promptDismissed = true
        val result = AppUpdate.check(ctx)
        val error = result.exceptionOrNull()
        // An error that ignorable accepts leaves state at START instead of being mapped to a
        // phase.
        if (error != null && UpdateCardLogic.ignorable(error)) return@LaunchedEffect
        state = if (error != null) UpdateCardLogic.onFailure(error)
                else UpdateCardLogic.onResult(result.getOrNull()?.name)
    }

    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.BottomEnd) {
        Column(
            Modifier.width(420.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Tok.glassStrong)
                .border(1.dp, Tok.Line, RoundedCornerShape(16.dp))
                .padding(20.dp)
        ) {
            // The when must cover every phase to compile as an expression, so adding a phase means
            // adding a status string here.
            val status = when (state.phase) {
                UpdateCardLogic.Phase.CHECKING -> "Checking for updates…"
                UpdateCardLogic.Phase.UP_TO_DATE -> "You're on the latest version"
                UpdateCardLogic.Phase.AVAILABLE -> "A new version is available"
                UpdateCardLogic.Phase.OFFLINE -> "You're offline"
                UpdateCardLogic.Phase.ERROR -> "Couldn't check for updates"
            }
            Text(status, color = Tok.TextHi, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Check automatically", color = Tok.TextMid, fontSize = 14.sp)
                Spacer(Modifier.width(8.dp))
                Switch(checked = auto, onCheckedChange = {
                    auto = it
                    AppUpdate.setAuto(ctx, it)
                })
                Spacer(Modifier.weight(1f))
                // Only SHOW_UPDATE and RETRY add a primary button; Close is always shown.
                when (UpdateCardLogic.primary(state.phase)) {
                    UpdateCardLogic.Action.SHOW_UPDATE -> {
                        SoftButton("Update", primary = true) { AppUpdate.promptDismissed = false }
                        Spacer(Modifier.width(12.dp))
                    }
                    UpdateCardLogic.Action.RETRY -> {
                        // Incrementing attempt changes the LaunchedEffect key, which cancels any
                        // running check and starts a new one.
                        SoftButton("Retry", primary = true) { attempt++ }
                        Spacer(Modifier.width(12.dp))
                    }
                    UpdateCardLogic.Action.NONE -> {}
                }
                // closed is saveable, so the card stays hidden after recreation too.
                SoftButton("Close") { closed = true }
            }
        }
    }
}

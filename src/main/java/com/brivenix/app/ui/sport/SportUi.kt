/*
 * Shared pieces for the sport hub screens: parsing team colours, formatting a game's score,
 * restoring focus, and framing each page. HubPageFrame shows a page as a full-screen dialog whose
 * Back and Escape keys go to onBack. HubFocusRestore reads nav.restore only when nav.restoreTick
 * changes, so that tick drives focus restoration.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.brivenix.app.data.SportData
import kotlinx.coroutines.delay

fun teamColor(hex: String?): Color? = try {
    // Accepts hex with or without a leading '#', so "ff0000" and "#ff0000" both parse as
    // "#ff0000"; null or blank input gives null.
    if (!hex.isNullOrBlank()) Color(android.graphics.Color.parseColor("#" + hex.removePrefix("#"))) else null
} catch (_: Exception) {
    null
}

/**
 * A score shows only for a non-zero state with at least one side scored; a missing side prints an
 * en dash, so home 2 and away null gives "2 – –", otherwise "vs".
 */
fun scoreLine(g: SportData.Game): String =
    if (g.state != 0 && (g.home.score != null || g.away.score != null))
        "${g.home.score ?: "–"} – ${g.away.score ?: "–"}"
    else
        "vs"

/**
 * À chaque changement de [HubNav.restoreTick], redonne le focus à
 * [HubNav.restore] après un court délai, s'il est défini.
 */
@Composable fun HubFocusRestore(nav: HubNav) {
    // Keyed on restoreTick, so a new tick cancels a pending delay and restarts the effect.
    LaunchedEffect(nav.restoreTick) {
        val target = nav.restore ?: return@LaunchedEffect
        delay(120)
        // requestFocus throws if the requester is not attached to a node; runCatching drops that
        // failure.
        runCatching { target.requestFocus() }
    }
}

/**
 * Cadre d'une page du hub sport, rendu comme un dialog plein écran
 * (usePlatformDefaultWidth = false). La fermeture du dialog appelle [onBack].
 * [first] est le point d'entrée du focus de la page ; [content] se place dans
 * le dialog.
 */
@Composable fun HubPageFrame(
    title: String,
    sub: String,
    onBack: () -> Unit,
    first: FocusRequester,
    rawTitle: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    Dialog(
        onDismissRequest = onBack,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Bg)
                .focusRequester(first)
                .onPreviewKeyEvent { e ->
                    if (e.type == KeyEventType.KeyDown &&
                        (e.key == Key.Back || e.key == Key.Escape)) { onBack(); true } else false
                }
                .padding(horizontal = 36.dp, vertical = 24.dp),
        ) {
            Text(if (rawTitle) title else title.uppercase(), fontSize = 11.sp, fontWeight = FontWeight.Bold,
                color = Accent, letterSpacing = 1.2.sp)
            // An empty subtitle is skipped entirely, together with its padding.
            if (sub.isNotEmpty()) Text(sub, fontSize = 12.sp, color = TextLo,
                modifier = Modifier.padding(top = 2.dp, bottom = 12.dp))
            content()
        }
    }
}

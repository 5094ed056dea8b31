/*
 * Shared composables for the sport hubs: a centered loading indicator, a centered empty state and
 * a favorite toggle button. HubLoading and HubEmpty both take the full width and center their
 * content. FavoriteButton derives its label and icon from a single flag and hands everything to
 * HeroButton.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.EmptyState
import com.brivenix.app.ui.common.Spinner
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.home.HeroButton

@Composable
fun HubLoading(text: String = "Lade Daten …") {
    // Padding comes after fillMaxWidth, so the inset sits inside the full width rather than
    // widening it.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(dpx(40)),
        contentAlignment = Alignment.Center
    ) {
        // The spinner sits above the caption, with a fixed gap between them.
        Column(
            verticalArrangement = Arrangement.spacedBy(dpx(14)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spinner(accent2, Modifier.size(dpx(46)))
            Text(text, color = muted, fontSize = spx(17))
        }
    }
}

@Composable
fun HubEmpty(
    icon: AIcon,
    title: String,
    text: String,
    action: String? = null,
    modifier: Modifier = Modifier,
    onAction: (() -> Unit)? = null
) {
    // Für die Sport-Hubs wird EmptyState im verfügbaren Raum zentriert.
    Box(
        Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // The caller's modifier goes to EmptyState, not the Box, so it shapes only the inner state
        // while the Box always fills the width.
        EmptyState(
            icon = icon,
            title = title,
            text = text,
            action = action,
            modifier = modifier,
            onAction = onAction
        )
    }
}

/** Beschrifteter Favoriten-Button, hervorgehoben wenn aktiv. */
@Composable
fun FavoriteButton(on: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // When on is true, the button shows the active label and filled star; when false, the
    // invitation label and outlined star.
    val label = if (on) "Favorit" else "Als Favorit merken"
    val icon = if (on) AIcon.Star else AIcon.StarOutline
    // accentSoft follows the same flag, so the highlight matches the label and icon.
    HeroButton(label, icon, accentSoft = on, modifier = modifier, onClick = { onClick() }, height = 46)
}

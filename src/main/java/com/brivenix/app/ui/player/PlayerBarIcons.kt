/*
 * The control bar's symbols: each PIcon of a bar button is drawn by its piece (playIcon,
 * channelsIcon, ...) in the tint the button passes; a symbol without a piece of its own (Speed)
 * is drawn by PlayerIcon directly.
 */
package com.brivenix.app.ui.player

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal fun barIcon(icon: PIcon): @Composable (Color) -> Unit = when (icon) {
    PIcon.Play -> playIcon
    PIcon.PrevEp -> prevEpIcon
    PIcon.NextEp -> nextEpIcon
    PIcon.Channels -> channelsIcon
    PIcon.Guide -> guideIcon
    PIcon.AudioSubs -> audioSubsIcon
    PIcon.Episodes -> episodesIcon
    PIcon.Aspect -> aspectIcon
    PIcon.Settings -> settingsIcon
    else -> { tint -> PlayerIcon(icon, tint) }
}

/*
 * Defines one lazy-list item telling the user this stream has no subtitles.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.muted

/**
 * Typed as a LazyItemScope extension, so it can be passed directly as an item body in a lazy list.
 */
internal val noSubtitlesItem: @Composable LazyItemScope.() -> Unit = {
    Text(
        "Dieser Stream enth\u00e4lt keine Untertitel.",
        modifier = Modifier.padding(16.dp),
        color = muted,
        fontSize = 14.sp
    )
}

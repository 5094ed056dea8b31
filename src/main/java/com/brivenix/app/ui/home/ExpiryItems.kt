/*
 * Two fixed lazy-list items for the playlist expiry section: a bold white heading and a smaller
 * grey note, both read from Android string resources.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.brivenix.app.R
import com.brivenix.app.i18n.Text

/**
 * The heading is 23 sp bold white text, well above the 14 sp note below it.
 */
internal val expiryHeader: @Composable LazyItemScope.() -> Unit = {
    Text(stringResource(R.string.nov_home_playlist_expiry), fontSize = 23.sp, fontWeight = FontWeight.Bold, color = Color.White, raw = true)
}

/**
 * The note uses a fixed grey colour, so it stays quieter than the white heading.
 */
internal val expiryNote: @Composable LazyItemScope.() -> Unit = {
    Text(
        stringResource(R.string.nov_home_expiry_note),
        fontSize = 14.sp, color = Color(0xFFA1A1AA),
        raw = true,
    )
}

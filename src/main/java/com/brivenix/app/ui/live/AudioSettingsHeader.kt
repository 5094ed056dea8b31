/*
 * Defines a heading for a lazy list item that shows the localized audio settings string from
 * resources in white bold 24 sp text, passed raw.
 */
package com.brivenix.app.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.brivenix.app.R
import com.brivenix.app.i18n.Text

internal val audioSettingsHeader: @Composable LazyItemScope.() -> Unit = {
        Text(stringResource(R.string.nov_settings_audio), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold, raw = true)
    }

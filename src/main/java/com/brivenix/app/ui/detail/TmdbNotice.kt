/*
 * Shows a fixed German attribution line for the TMDB API in muted 13sp text, padded 32dp from the
 * content above.
 */
package com.brivenix.app.ui.detail

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.muted

@Composable
internal fun TmdbNotice(): Unit = Text(
    text = "Dieses Produkt verwendet die TMDB-API, wird aber nicht von TMDB unterstützt oder zertifiziert.",
    fontSize = 13.sp, color = muted,
    modifier = Modifier.padding(top = 32.dp),
)

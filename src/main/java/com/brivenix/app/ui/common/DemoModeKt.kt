/*
 * Draws artwork through Coil's AsyncImage, except while DemoMode.active is true. In that case it
 * draws an empty box with a background, and the model is never passed to the loader. Both branches
 * use the same modifier, so the placeholder takes the same size and shape.
 */
@file:JvmName("DemoModeKt")

package com.brivenix.app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

import coil.compose.AsyncImage

/** A poster/logo that is replaced by a plain card while demo mode is active — see [DemoMode]. */
@Composable
fun ArtImage(
    model: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    alignment: Alignment = Alignment.Center
) {
    if (DemoMode.active) {
        // The model and contentDescription are ignored here, so no image is requested while the
        // demo is showing.
        Box(modifier.background(surf2))
    } else {
        AsyncImage(
            model = model, contentDescription = contentDescription, modifier = modifier,
            alignment = alignment, contentScale = contentScale
        )
    }
}

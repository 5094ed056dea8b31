/*
 * Builds a bare Media3 PlayerView for the given context.
 */
package com.brivenix.app.ui.common

import android.content.Context

import androidx.media3.ui.PlayerView

fun newPlayerView(context: Context): PlayerView {
    return PlayerView(context)
}

/*
 * Exposes PlaylistStore.rebuild as a private suspending helper that needs only a Context.
 */
package com.brivenix.app.data

import android.content.Context

internal suspend fun applyModeRebuild(c: Context) = PlaylistStore.rebuild(c)

/*
 * Loads PlaylistStore extras for a Context, always passing false as the flag.
 */
package com.brivenix.app.data

import android.content.Context

internal suspend fun applyMultiLoadExtras(c: Context) = PlaylistStore.loadExtras(c, false)

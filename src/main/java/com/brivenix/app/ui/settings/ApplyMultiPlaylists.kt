/*
 * Settings-screen shortcut that delegates applying several playlists to PlaylistStore.
 */
package com.brivenix.app.ui.settings

import android.content.Context
import com.brivenix.app.data.PlaylistStore

suspend fun applyMultiPlaylists(context: Context) = PlaylistStore.applyMulti(context)

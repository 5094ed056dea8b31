/*
 * Suspend wrapper that delegates straight to PlaylistStore.fromLocal with the gz rebuild allowed
 * and no language prompt.
 */
package com.brivenix.app.data

import android.content.Context

/**
 * Reloads the local playlist snapshot for [u], persisting the result.
 */
suspend fun reapplyLanguagesLocal(c: Context, u: String): PlaylistStore.Local {
    return PlaylistStore.fromLocal(c, u, allowGz = true, ask = false)
}

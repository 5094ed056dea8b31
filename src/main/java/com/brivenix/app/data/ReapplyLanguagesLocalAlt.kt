/*
 * Same delegation to PlaylistStore.fromLocal as reapplyLanguagesLocal, with identical flags and
 * result.
 */
package com.brivenix.app.data

import android.content.Context

/** Twin of [reapplyLanguagesLocal]. */
suspend fun reapplyLanguagesLocalAlt(c: Context, u: String): PlaylistStore.Local {
    return PlaylistStore.fromLocal(c, u, allowGz = true, ask = false)
}

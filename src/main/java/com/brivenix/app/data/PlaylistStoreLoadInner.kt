/*
 * Runs PlaylistStore.loadExtras with a false flag and returns its outcome as a Result, rethrowing
 * cancellation instead of wrapping it.
 */
package com.brivenix.app.data

import android.content.Context

import java.util.concurrent.CancellationException

internal suspend fun loadInnerResult(c: Context): Result<Unit> {
    val result = runCatching { PlaylistStore.loadExtras(c, false) }
    // Cancellation must propagate instead of being reported as a failed result
    result.exceptionOrNull()?.let { if (it is CancellationException) throw it }
    return result
}

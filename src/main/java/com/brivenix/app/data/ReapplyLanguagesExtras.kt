/*
 * Re-runs the extras load with its flag off and wraps the outcome in a Result, rethrowing
 * cancellation.
 */
package com.brivenix.app.data

import android.content.Context
import java.util.concurrent.CancellationException

suspend fun reapplyLanguagesExtras(c: Context): Result<Unit> = try {
    PlaylistStore.loadExtras(c, false)
    Result.success(Unit)
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    Result.failure(e)
}

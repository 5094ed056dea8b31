/*
 * Settings helper that refreshes playlist filtering through PlaylistStore by choosing between two
 * store calls.
 */
package com.brivenix.app.ui.settings

import android.content.Context
import com.brivenix.app.data.PlaylistStore

/** Re-applies the language filter; falls back to applyMode when reapplyLanguages returns false. */
suspend fun reapplyOrApplyMode(context: Context) {
    if (!PlaylistStore.reapplyLanguages(context)) PlaylistStore.applyMode(context)
}

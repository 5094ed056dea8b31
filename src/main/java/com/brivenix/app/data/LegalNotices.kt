/*
 * The open-source notices the about page opens: one plain dialog listing the libraries and fonts
 * the app ships with and the licence each one is under.
 */
package com.brivenix.app.data

import android.app.AlertDialog
import android.content.Context

/** Bundled libraries and fonts with their licence names, in the order the dialog lists them. */
internal val LEGAL_NOTICES = listOf(
    "AndroidX (Activity, Core, Lifecycle, SavedState)" to "Apache License 2.0",
    "Jetpack Compose (UI, Foundation, Material 3)" to "Apache License 2.0",
    "AndroidX Media3 (ExoPlayer, HLS, UI, OkHttp data source)" to "Apache License 2.0",
    "Hilt / Dagger" to "Apache License 2.0",
    "Coil" to "Apache License 2.0",
    "OkHttp / Okio" to "Apache License 2.0",
    "Kotlin standard library, Kotlin coroutines" to "Apache License 2.0",
    "Guava" to "Apache License 2.0",
    "Jellyfin FFmpeg decoder (when bundled)" to "GNU GPL v3",
    "Outfit and Inter fonts" to "SIL Open Font License 1.1",
)

/** Shows the open-source notices in a dialog; [context] must be an Activity. */
fun showLegalNotices(context: Context) {
    val text = LEGAL_NOTICES.joinToString("\n\n") { (name, licence) -> "$name\n$licence" }
    // A context that cannot host a window (not an Activity) makes show throw; the tap then does nothing.
    runCatching {
        AlertDialog.Builder(context)
            .setTitle("Open-source notices")
            .setMessage(text)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}

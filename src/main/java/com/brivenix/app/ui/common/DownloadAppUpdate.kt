/*
 * Downloads and installs an update through AppUpdate and copies each status message into a Compose
 * state.
 */
package com.brivenix.app.ui.common

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brivenix.app.data.AppUpdate
import com.brivenix.app.data.UpdateInfo
import com.brivenix.app.i18n.Lang

/** Lädt das Update und zeigt den Status; Meldungen außer „Lade…" zusätzlich als Toast. */
suspend fun downloadAppUpdate(
    context: Context,
    info: UpdateInfo,
    upStatus: MutableState<String>,
) {
    AppUpdate.downloadAndInstall(context, info) { s ->
        upStatus.value = s
        // The state always gets the raw string. Only messages that do not start with "Lade" (the
        // loading messages) are shown as a translated Toast, so loading updates do not pile up
        // toasts.
        if (!s.startsWith("Lade")) Toast.makeText(context, Lang.tr(s), Toast.LENGTH_LONG).show()
    }
}

/** The bell's form of [downloadAppUpdate]: each status message goes to [onStatus] instead of a state. */
suspend fun loadUpdate(context: Context, info: UpdateInfo, onStatus: (String) -> Unit) {
    AppUpdate.downloadAndInstall(context, info) { s ->
        onStatus(s)
        if (!s.startsWith("Lade")) Toast.makeText(context, Lang.tr(s), Toast.LENGTH_LONG).show()
    }
}

/*
 * Draws a full-screen update overlay driven by shared AppUpdate state. It reads the pending update
 * and hides once the prompt is dismissed, unless the update is required. Otherwise it shows the
 * versions, notes and action buttons. The update button starts downloadAndInstall in this
 * composable's coroutine scope and writes progress text into local status state. A busy flag makes
 * back presses, "Später" and repeated taps do nothing until the install call returns. Focus moves
 * to the update button shortly after the overlay appears.
 */
package com.brivenix.app.ui.common

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.AppUpdate
import com.brivenix.app.data.UpdateInfo
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import kotlinx.coroutines.launch

/**
 * Full-screen "Update verfügbar" overlay shown over any screen while an update is pending.
 * Offers "Später" unless the update is required; "Jetzt aktualisieren" downloads and
 * installs the update through [AppUpdate.downloadAndInstall], showing its progress text.
 */
@Composable
fun UpdatePromptHost() {
    val info = AppUpdate.available ?: return
    // Dismissal hides only optional updates, so a required update keeps the overlay up even after
    // back is pressed.
    if (AppUpdate.promptDismissed && !AppUpdate.isRequired(LocalContext.current, info)) return

    val context = LocalContext.current
    // Starts blank, so no status line is drawn until downloadAndInstall reports progress through
    // its callback.
    val status = remember { mutableStateOf("") }
    val requester = remember { FocusRequester() }
    // True from the click until downloadAndInstall returns, and checked by every handler that
    // could dismiss or relaunch.
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Keyed on the version name, so focus is requested again when a different update becomes
    // pending.
    LaunchedEffect(info.name) { requestFocusLater(requester) }

    // Sets the dismissal flag only when idle, and for a required update the check above still
    // keeps the overlay shown.
    BackHandler {
        if (!busy.value) AppUpdate.promptDismissed = true
    }

    Box(Modifier.fillMaxSize().background(Color(0xE6000000)), contentAlignment = Alignment.Center) {
        Column(
            Modifier
                .widthIn(max = 560.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(Tok.glassStrong)
                .padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Text("Update verfügbar", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
            // The template is translated first and then filled, so every translation must keep the
            // {0} and {1} placeholders.
            Text(
                Lang.tr("Neue Version {0} (installiert: {1})").replace("{0}", info.name).replace("{1}", AppUpdate.currentName(context)),
                color = Tok.textMid, fontSize = 18.sp, raw = true
            )
            if (info.notes.isNotBlank()) {
                Text(info.notes, color = Muted, fontSize = 16.sp, lineHeight = 22.sp, raw = true)
            }
            val required = AppUpdate.isRequired(context, info)
            if (required) {
                Text("Dieses Update ist erforderlich.", color = Accent2, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }
            Text(
                "Deine Playlists und Einstellungen bleiben erhalten. Android fragt vor der Installation einmal nach.",
                color = Muted, fontSize = 15.sp, lineHeight = 21.sp
            )
            if (status.value.isNotBlank()) {
                Text(status.value, color = Accent2, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // Remembered so the same click lambda is reused across recompositions until one of
                // its keys changes.
                val update = remember(busy, scope, context, info, status) {
                    {
                        // Guards against double taps starting two parallel downloads while the
                        // first is still running.
                        if (!busy.value) {
                            busy.value = true
                            scope.launch {
                                AppUpdate.downloadAndInstall(context, info) { status.value = it }
                                // Cleared after the suspend call returns, which re-enables the
                                // button label and the dismiss paths.
                                busy.value = false
                            }
                        }
                    }
                }
                PillButton(
                    if (busy.value) "Bitte warten …" else "Jetzt aktualisieren",
                    Modifier.focusRequester(requester),
                    light = true,
                    onClick = update
                )
                // Required updates get no "Später" button, leaving only the update action.
                if (!required) {
                    PillButton(
                        "Später",
                        onClick = remember(busy) {
                            {
                                if (!busy.value) AppUpdate.promptDismissed = true
                            }
                        }
                    )
                }
            }
        }
    }
}

private suspend fun requestFocusLater(requester: FocusRequester) {
    // The short delay lets the button attach its focusRequester before focus is requested.
    kotlinx.coroutines.delay(150)
    // Calling requestFocus on a requester that is not yet attached throws, so the failure is
    // caught and the overlay stays usable without initial focus.
    runCatching { requester.requestFocus() }
}

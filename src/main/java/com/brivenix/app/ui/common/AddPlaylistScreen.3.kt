/*
 * Builds the add-playlist form as one composable that keeps no state of its own. Every field
 * value, the chosen source mode and the password and phone-card toggles live in MutableState
 * holders passed in by the caller. Widgets read those holders through accessor functions and write
 * them through on… handlers. The mode comes from two boolean states, state and state1, with the
 * Stalker check winning, and that same rule picks both the highlighted mode button and the field
 * group shown. Hinzufügen hands every holder plus the shared backupServers list to onLoad, while
 * PlaylistStore supplies the loading flag and error text read back during composition.
 */
package com.brivenix.app.ui.common

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.R
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.domain.PhoneImport
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import kotlinx.coroutines.CoroutineScope

// Body of the add-playlist screen: source form (M3U, Xtream, Stalker, backup servers),
// error line, actions and, on wide screens, the phone import card.
@Composable
fun AddPlaylistScreenContent(
    compact: Boolean,
    host: String?,
    phoneImport: PhoneImport,
    backupServers: SnapshotStateList<*>,
    focusRequester: FocusRequester,
    state: MutableState<Boolean>,
    state1: MutableState<Boolean>,
    state2: MutableState<String>,
    state3: MutableState<String>,
    state4: MutableState<String>,
    state5: MutableState<String>,
    state6: MutableState<String>,
    state7: MutableState<String>,
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Uri?>,
    state8: MutableState<String>,
    state9: MutableState<String>,
    state10: MutableState<String>,
    state11: MutableState<Boolean>,
    scope: CoroutineScope,
    onClose: () -> Unit,
    showCancel: Boolean,
    showSkip: Boolean,
    launcher1: ManagedActivityResultLauncher<String, Uri?>,
    state12: MutableState<Boolean>
) {
    // The background is a radial gradient from a colour 14 % of the way from bg toward accent1 at
    // the centre, fading to plain bg at a radius of 1400 px. Compact mode drops the gap between
    // children to 0 dp because the PhoneCard is then left out and the form is the only child.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    listOf(
                        lerp(bg, accent1, 0.14f),
                        bg
                    ),
                    radius = 1400f
                )
            )
            .padding(
                horizontal = if (compact) 10.dp else 28.dp,
                vertical = if (compact) 6.dp else 12.dp
            ),
        horizontalArrangement = Arrangement.spacedBy(if (compact) 0.dp else 28.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With weight 1.1 beside the PhoneCard's weight 1, the form gets 1.1/2.1, about 52 %, of
        // the row width on wide screens; in compact mode it is the only weighted child and fills
        // the row. Its own vertical scroll lets the long Xtream branch fit short screens.
        Column(
                modifier = Modifier.weight(1.1f).fillMaxHeight()
                    .verticalScroll(rememberScrollState()).padding(if (compact) 6.dp else 10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
            // Header row: brand mark at 36 dp, then the brand name and the screen title, with the
            // title pushed 14 dp further right by its start padding.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                BrandMark(Modifier.size(36.dp))
                Text(
                    stringResource(R.string.nova_brand),
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.ExtraBold,
                    noTranslate = true
                )
                Text(
                    "Playlist hinzufügen",
                    modifier = Modifier.padding(start = 14.dp),
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // Hinweis: die App liefert keine Playlist mit, Link oder Zugangsdaten
            // kommen vom IPTV-Anbieter.
            Column(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(DS.radiusM))
                    .background(Color(0x14FFFFFF))
                    .border(1.dp, surf2, RoundedCornerShape(DS.radiusM))
                    .padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // Notice box, drawn on a faint white fill with a surf2 border, clipped to the
                // DS.radiusM corner shape so the fill does not overflow the rounded border.
                Text(
                    "Wichtig zu wissen",
                    color = accent2,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    Lang.tr(
                        "NOVA IPTV ist nur ein Abspielgerät. Die App liefert selbst keine Sender, Filme, Serien und keine Playlist. Den Link oder die Zugangsdaten bekommst du von deinem IPTV-Anbieter oder aus deiner eigenen Quelle. Wir können dir keinen Link nennen."
                    ).replace("NOVA IPTV", "NOVA IPTV"),
                    color = muted,
                    fontSize = 12.sp,
                    lineHeight = 16.sp
                )
            }
            // Mode buttons scroll horizontally so all three stay reachable on narrow screens
            // instead of being clipped.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState())
                    .padding(
                        horizontal = 8.dp,
                        vertical = 5.dp
                    ),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // M3U is the fallback mode: it is highlighted only when neither the Xtream nor the
                // Stalker check holds.
                val m3uLabel = "M3U-Link"
                val m3uSelected = !(isXtreamSelected(state)) && !(isStalkerSelected(state1))
                val m3uOnClick = { onM3uSelected(state, state1) }
                // The caller's focusRequester is attached only to this button, so any request made
                // on it lands on the M3U-Link choice.
                FocusButton(
                    m3uLabel,
                    Modifier.focusRequester(focusRequester),
                    m3uSelected,
                    true,
                    m3uOnClick
                )
                val xtreamLabel = "Xtream-Login"
                // Xtream counts as selected only when Stalker is not, so if both flags were true
                // just the Stalker button would be highlighted, matching the form branch below
                // that tests Stalker first.
                val xtreamSelected = isXtreamSelected(state) && !(isStalkerSelected(state1))
                val xtreamOnClick = { onXtreamSelected(state, state1) }
                FocusButton(xtreamLabel, Modifier, xtreamSelected, true, xtreamOnClick)
                val stalkerLabel = "Stalker-Portal"
                val stalkerSelected = isStalkerSelected(state1)
                // onStalkerSelected takes state1 first and state second, the reverse of the other
                // two handlers, so the argument order must stay as written.
                val stalkerOnClick = { onStalkerSelected(state1, state) }
                FocusButton(stalkerLabel, Modifier, stalkerSelected, true, stalkerOnClick)
            }
            // Form branch order mirrors the button highlighting: the Stalker check first, then M3U
            // when Xtream is not set, otherwise Xtream.
            if (isStalkerSelected(state1)) {
                val portalAddress = portalAddressOf(state2)
                val portalAddressOnValueChange = { value: String ->
                                onPortalAddressChanged(state2, value)
                            }
                // Every field follows the same pattern: the value is read through an accessor on
                // its state, and edits go back through a handler that receives that state and the
                // new text.
                Field(portalAddress, portalAddressOnValueChange, "Portal-Adresse (z. B. http://portal.tld:8080/c/)")
                // MAC and serial share one row with weight 1f each, so each takes half the width
                // left after the 8 dp gap.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    val mac = macOf(state3)
                    val macOnValueChange = { value: String ->
                                        onMacChanged(state3, value)
                                    }
                    Field(
                        mac,
                        macOnValueChange,
                        "MAC-Adresse",
                        Modifier.weight(1f)
                    )
                    val serial = serialOf(state4)
                    val serialOnValueChange = { value: String ->
                                        onSerialChanged(state4, value)
                                    }
                    Field(
                        serial,
                        serialOnValueChange,
                        "Seriennummer (optional)",
                        Modifier.weight(1f)
                    )
                }
                // The two device ID fields are laid out the same way as the MAC row, half the
                // width each.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    val deviceId = deviceIdOf(state5)
                    val deviceIdOnValueChange = { value: String ->
                                        onDeviceIdChanged(state5, value)
                                    }
                    Field(
                        deviceId,
                        deviceIdOnValueChange,
                        "Device ID (optional)",
                        Modifier.weight(1f)
                    )
                    val deviceId2 = deviceId2Of(state6)
                    val deviceId2OnValueChange = { value: String ->
                                        onDeviceId2Changed(state6, value)
                                    }
                    Field(
                        deviceId2,
                        deviceId2OnValueChange,
                        "Device ID 2 (optional)",
                        Modifier.weight(1f)
                    )
                }
                // Hint text for the optional Stalker fields, shown below them in the muted colour.
                Text(
                    "Seriennummer und Device IDs nur eintragen, wenn dein Anbieter sie verlangt (wie bei TiviMate oder STB Emu). Leer = die App erzeugt eigene Werte.",
                    color = muted,
                    fontSize = 12.sp,
                    lineHeight = 16.sp
                )
                } else if (!(isXtreamSelected(state))) {
                // M3U branch: the URL lives in state7, the same holder the clipboard button writes
                // into, so pasted text appears in this field.
                val m3uUrl = m3uUrlOf(state7)
                val m3uUrlOnValueChange = { value: String ->
                                                onM3uUrlChanged(state7, value)
                                            }
                Field(
                    m3uUrl,
                    m3uUrlOnValueChange,
                    "http://…/playlist.m3u"
                )
                // Helper buttons for filling the URL, in their own horizontally scrolling row.
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()).padding(
                        horizontal = 8.dp,
                        vertical = 5.dp
                    ),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    val pasteLabel = "Aus Zwischenablage einfügen"
                    // onPasteFromClipboard gets the Context together with state7, the holder the
                    // URL field reads from.
                    val pasteOnClick = { onPasteFromClipboard(context, state7) }
                    FocusButton(pasteLabel, Modifier, false, true, pasteOnClick)
                    val pickLabel = "Datei vom Gerät"
                    // File picking goes through launcher, while the restore button further down
                    // uses launcher1; a result launcher delivers to the callback it was registered
                    // with, so the two flows stay apart.
                    val pickOnClick = { onPickFile(launcher) }
                    FocusButton(pickLabel, Modifier, false, true, pickOnClick)
                }
            } else {
                // Xtream branch: server, username and password are held in state8, state9 and
                // state10 and are passed to onLoad in that order.
                val server = serverOf(state8)
                val serverOnValueChange = { value: String ->
                                                    onServerChanged(state8, value)
                                                }
                Field(
                    server,
                    serverOnValueChange,
                    "Server (z. B. http://server.tld:8080)"
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    val username = usernameOf(state9)
                    val usernameOnValueChange = { value: String ->
                                                        onUsernameChanged(state9, value)
                                                    }
                    Field(
                        username,
                        usernameOnValueChange,
                        "Benutzername",
                        Modifier.weight(1f)
                    )
                    val password = passwordOf(state10)
                    val passwordOnValueChange = { value: String ->
                                                        onPasswordChanged(state10, value)
                                                    }
                    // The password is masked while isPasswordVisible(state11) is false; the toggle
                    // button below flips the same state.
                    Field(
                        password,
                        passwordOnValueChange,
                        "Passwort",
                        Modifier.weight(1f),
                        isPassword = !(isPasswordVisible(state11))
                    )
                }
                Row(
                    modifier = Modifier.padding(
                        horizontal = 8.dp,
                        vertical = 5.dp
                    ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The label is chosen from the same state as the masking, so it always names
                    // the action the next press will take.
                    val showLabel = if (isPasswordVisible(state11)) "Passwort verbergen" else "Passwort anzeigen"
                    val showOnClick = { onTogglePassword(state11) }
                    FocusButton(
                        showLabel,
                        Modifier,
                        false,
                        true,
                        showOnClick
                    )
                }
                // Backup-Server: fällt der Haupt-Server aus, schaltet die App
                // von selbst zum nächsten.
                BackupFields(backupServers)
                Row(
                    modifier = Modifier.padding(
                        horizontal = 8.dp,
                        vertical = 5.dp
                    ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    val backupLabel = "+ Backup-Server"
                    val backupOnClick = { onAddBackupServer(backupServers) }
                    FocusButton(
                        backupLabel,
                        Modifier,
                        false,
                        true,
                        backupOnClick
                    )
                }
                // Explains the backup-server fallback in the muted colour, at 15 sp rather than
                // the 12 sp used for the other hints.
                Text(
                    "Fällt der Server aus, wechselt die App von selbst zu einem Backup-Server. " +
                        "Anbieter nennen sie oft als weitere Server- oder DNS-Adressen; " +
                        "Benutzername und Passwort bleiben gleich.",
                    color = muted,
                    fontSize = 15.sp
                )
                }
            // PlaylistStore.error is read on every composition; the red error line appears only
            // while it is non-null.
            val pError = PlaylistStore.error
            if (pError != null) {
                Text(
                    pError,
                    color = DS.danger,
                    fontSize = 14.sp,
                    lineHeight = 18.sp
                )
                }
            // Action row, scrolling horizontally like the mode row so the buttons are not cut off
            // on narrow screens.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()).padding(
                    horizontal = 8.dp,
                    vertical = 5.dp
                ),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // While PlaylistStore.loading is true the add button reads "Lade…" instead of
                // "Hinzufügen".
                val addLabel = if (PlaylistStore.loading) "Lade…" else "Hinzufügen"
                // The arguments are positional and not in declaration order: state1 through state6
                // come first, then state, then state8 to state10, with state7 last. Any change to
                // onLoad's parameter list must keep this order in step.
                val addOnClick = {
                                    onLoad(
                                        backupServers, context, scope,
                                        state1, state2, state3, state4, state5, state6, state,
                                        state8, state9, state10, state7,
                                        onClose
                                    )
                                }
                // The add button passes true in the third argument, the slot the mode buttons fill
                // with their selected flag; the other action buttons pass false.
                FocusButton(
                    addLabel,
                    Modifier,
                    true,
                    true,
                    addOnClick
                )
                // showCancel takes precedence over showSkip; with both false only the add button
                // is shown. Both handlers get the Context and onClose.
                if (showCancel) {
                    val cancelOnClick = { onCancel(context, onClose) }
                    FocusButton(
                        "Abbrechen",
                        Modifier,
                        false,
                        true,
                        cancelOnClick
                    )
                } else if (showSkip) {
                    val skipOnClick = { onSkip(context, onClose) }
                    FocusButton(
                        "Weiter ohne Playlist",
                        Modifier,
                        false,
                        true,
                        skipOnClick
                    )
                }
                }
            // Sicherung von einem anderen Gerät einspielen.
            Text(
                Lang.tr(
                    "Schon ein anderes Gerät mit NOVA IPTV? Spiele die Sicherung ein: " +
                        "Playlists, Zugangsdaten, Verlauf, Favoriten und Einstellungen sind danach sofort da."
                ).replace("NOVA IPTV", "NOVA IPTV"),
                color = muted,
                fontSize = 12.sp,
                lineHeight = 16.sp
            )
            // Restore row, sitting below the explanatory text about bringing data over from
            // another device.
            Row(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                val restoreLabel = "Sicherung von anderem Gerät einspielen"
                // onRestoreBackup gets only launcher1; what happens with the chosen file is left
                // to that launcher's registered callback.
                val restoreOnClick = { onRestoreBackup(launcher1) }
                FocusButton(restoreLabel, Modifier, false, true, restoreOnClick)
            }
        }
        // The phone import card is composed only on wide layouts.
        if (!(compact)) {
            PhoneCard(
                Modifier.weight(1f),
                if (isPhoneCardShown(state12) && host != null) "http://$host:${phoneImport.port}" else null,
                phoneImport.code
            )
        }
    }
}

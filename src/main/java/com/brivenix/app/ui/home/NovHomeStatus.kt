/*
 * Renders the home screen's three status cards (device ID, app expiry, playlist expiry) from the
 * NovaSnapshot provided through LocalNovaDevice, formatting dates with a formatter tied to the
 * current locale and time zone. The playlist card is the only focusable, clickable card, and
 * clicking it sets dlg, which composes a dialog listing every playlist account. Focus is moved
 * into the dialog after a short delay. The trailing LaunchedEffect, together with the restore
 * flag, returns focus to the playlist card once the dialog closes. HomeStatusField draws each card
 * as a label, a value and a hint, each on one line.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.brivenix.app.General
import com.brivenix.app.R
import com.brivenix.app.data.NovaSnapshot
import com.brivenix.app.domain.NovaProtocol
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.NovaBrand
import com.brivenix.app.ui.common.PillButton
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.delay

/** Snapshot of the device shown by the home status cards. */
val LocalNovaDevice: ProvidableCompositionLocal<NovaSnapshot> = staticCompositionLocalOf { NovaSnapshot() }

/**
 * Status cards in the home action row:
 *  - Device ID, shown LTR.
 *  - App expiry, with the account state (active/trial/offline); lifetime shows a label.
 *  - Playlist expiry: the soonest across all accounts; the card opens the full list in a dialog.
 *
 * [focus] is attached to the playlist card; [search] is above it and [card] below.
 */
@Composable
fun NovHomeStatus(
    focus: FocusRequester,
    search: FocusRequester,
    card: FocusRequester,
) {
    // Because LocalNovaDevice is a static composition local, this falls back to an empty
    // NovaSnapshot() when no provider sits above.
    val d = LocalNovaDevice.current
    val locale = LocalConfiguration.current.locales[0]
    // The zone id string is used as a remember key so the formatter is rebuilt when the id
    // changes.
    val zone = General.zone().id

    // Rebuilt on a language or time-zone change.
    val formatter = remember(locale, zone) {
        // MEDIUM style gives a date only, with no time part.
        DateFormat.getDateInstance(DateFormat.MEDIUM, locale).apply {
            timeZone = General.zone()
        }
    }

    // Shared fallback text for any value that is blank, null or fails to parse.
    val none = stringResource(R.string.nov_home_not_supplied)
    // A blank appExpires becomes null and shows the fallback, and any exception from
    // NovaProtocol.utcMillis or format is caught by runCatching and shows it too.
    val appExpiry = remember(d.appExpires, d.appLifetime, formatter, none) {
        runCatching {
            d.appExpires.takeIf { it.isNotBlank() }
                ?.let { formatter.format(Date(NovaProtocol.utcMillis(it))) }
        }.getOrNull() ?: none
    }
    // Soonest expiry across all playlist accounts, in epoch seconds.
    val playlistExpiry = d.playlistAccounts.mapNotNull { it.expiresSeconds }.minOrNull()

    // dlg shows the dialog, and cardFocus drives the playlist card border. restore records that
    // the dialog was actually opened, so focus is pulled back only after a real close and not on
    // first composition.
    var dlg by remember { mutableStateOf(false) }
    var cardFocus by remember { mutableStateOf(false) }
    var restore by remember { mutableStateOf(false) }
    // Captured here for the focus-restoring effect at the end, which runs outside any dialog
    // scope.
    val inputMode = LocalInputModeManager.current
    val shape = RoundedCornerShape(13.dp)

    // Equal weights split the row width evenly across the three cards.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // The device ID is forced LTR so its characters keep their order under a right-to-left
        // language.
        HomeStatusField(
            label = stringResource(R.string.nova_device_id),
            value = d.displayId.ifBlank { none },
            hint = stringResource(R.string.nov_home_app_id_hint),
            modifier = Modifier.weight(1f),
            ltr = true,
        )
        // Any state other than exactly "active" or "trial", including an empty string, is shown as
        // offline.
        val stateLabel = when (d.state) {
            "active" -> R.string.nova_state_active
            "trial" -> R.string.nova_state_trial
            else -> R.string.nova_state_offline
        }
        // The lifetime flag overrides the date, so a lifetime account never shows appExpiry.
        HomeStatusField(
            label = stringResource(R.string.nov_home_app_expiry),
            value = if (d.appLifetime) stringResource(R.string.nov_home_lifetime) else appExpiry,
            hint = stringResource(stateLabel),
            modifier = Modifier.weight(1f),
        )
        // Expiries are epoch seconds and Date wants milliseconds, so 86400 becomes 86400000. With
        // no accounts, or none with an expiry, minOrNull gives null and the fallback shows.
        HomeStatusField(
            label = stringResource(R.string.nov_home_playlist_expiry),
            value = playlistExpiry?.let { formatter.format(Date(it * 1000L)) } ?: none,
            hint = if (d.playlistAccounts.size == 1) {
                // The size check guarantees first() finds an element. Zero or several accounts
                // fall through to the count text, for example a count of 0.
                d.playlistAccounts.first().name
            } else {
                stringResource(R.string.nov_home_playlist_details, d.playlistAccounts.size)
            },
            modifier = Modifier
                .weight(1f)
                .focusRequester(focus)
                .focusProperties {
                    // D-pad up moves to the search field and down to the card below, instead of
                    // letting focus search pick a neighbour.
                    up = search
                    down = card
                }
                .onFocusChanged { cardFocus = it.isFocused }
                .clip(shape)
                .border(
                    if (cardFocus) 2.dp else 0.dp,
                    if (cardFocus) Color.White else Color.Transparent,
                    shape,
                )
                .clickable { dlg = true },
        )
    }

    // The dialog exists only while dlg is true, and dismissing it by back or outside tap clears
    // dlg.
    if (dlg) {
        // Remembered inside the if, so a fresh requester is made each time the dialog opens.
        val close = remember { FocusRequester() }
        val input = LocalInputModeManager.current
        Dialog(onDismissRequest = { dlg = false }) {
            // Give the dialog a moment to attach before moving D-pad focus into it.
            LaunchedEffect(Unit) {
                delay(80)
                // Switching to keyboard input mode makes the focus request take effect even if the
                // dialog was opened by touch.
                input.requestInputMode(InputMode.Keyboard)
                close.requestFocus()
            }
            // The 420 dp height cap makes a long account list scroll inside the dialog.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 420.dp)
                    .background(Color(0xFF141416), RoundedCornerShape(18.dp))
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The back button is the first item so the initial focus lands at the top of the
                // list.
                item {
                    PillButton(
                        stringResource(R.string.nov_settings_back),
                        Modifier.focusRequester(close),
                        primary = true,
                        onClick = { dlg = false },
                    )
                }
                item {
                    Text(
                        stringResource(R.string.nov_home_playlist_expiry),
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold,
                        localizeDigits = true,
                    )
                }
                item {
                    Text(
                        stringResource(R.string.nov_home_playlist_dates_device),
                        color = Color(0xFFA1A1AA),
                        fontSize = 13.sp,
                        localizeDigits = true,
                    )
                }
                // Keying by sourceId ties each row's remembered focus state to its account.
                // LazyColumn requires these keys to be unique.
                items(d.playlistAccounts, key = { it.sourceId }) { account ->
                    var rowFocus by remember { mutableStateOf(false) }
                    // onFocusChanged sits before focusable so it observes that node's focus,
                    // letting the background lighten as D-pad focus reaches the row.
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .onFocusChanged { rowFocus = it.isFocused }
                            .background(Color(if (rowFocus) 0xFF26262B else 0xFF1C1C1F), shape)
                            .focusable()
                            .padding(14.dp)
                    ) {
                        Text(
                            account.name,
                            color = Color.White,
                            fontSize = 17.sp,
                            localizeDigits = true,
                        )
                        // An account without an expiry shows the fallback text.
                        Text(
                            account.expiresSeconds?.let { formatter.format(Date(it * 1000L)) } ?: none,
                            color = NovaBrand.accent,
                            fontSize = 16.sp,
                            localizeDigits = true,
                        )
                    }
                }
            }
        }
    }

    // Once the dialog closes, hand keyboard-mode focus back to the playlist card.
    LaunchedEffect(dlg) {
        // Opening only arms restore. The restore step below runs only on a change from true to
        // false, never on first composition.
        if (dlg) {
            restore = true
        } else if (restore) {
            // The same 80 ms wait lets the dialog leave before focus is requested on the card
            // behind it.
            delay(80)
            inputMode.requestInputMode(InputMode.Keyboard)
            focus.requestFocus()
            restore = false
        }
    }
}

/**
 * Draws one card, with the label in small grey text, the value in larger semibold text and the
 * hint below it.
 */
@Composable
private fun HomeStatusField(
    label: String,
    value: String,
    hint: String,
    modifier: Modifier,
    ltr: Boolean = false,
) {
    // The caller's modifier comes first, so weight, focus, border and click handling wrap outside
    // this card's own clip, background and padding.
    Column(
        modifier
            .clip(RoundedCornerShape(13.dp))
            .background(Color(0xF2141416))
            .border(1.dp, Color(0xFF232326), RoundedCornerShape(13.dp))
            .padding(
                horizontal = 12.dp,
                vertical = 10.dp,
            ), verticalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        Text(
            label,
            fontSize = 11.sp,
            color = Color(0xFF8B8B93),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            localizeDigits = true,
        )
        // With [ltr] the value keeps left-to-right order whatever the app language.
        CompositionLocalProvider(
            LocalLayoutDirection provides if (ltr) LayoutDirection.Ltr else LocalLayoutDirection.current
        ) {
            // Inherits the layout direction chosen by the provider above, which is forced LTR only
            // when ltr is set.
            Text(
                value,
                fontSize = 16.sp,
                color = Color(0xFFF5F5F5),
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                localizeDigits = true,
            )
        }
        // The hint shares the label's size and single-line ellipsis, so long account names are cut
        // short rather than growing the card.
        Text(
            hint,
            fontSize = 11.sp,
            color = Color(0xFFA1A1AA),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            localizeDigits = true,
        )
    }
}

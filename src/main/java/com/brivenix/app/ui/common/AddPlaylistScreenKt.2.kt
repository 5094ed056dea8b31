/*
 * Shows a dark full-screen overlay that hands a web address to a phone, either as a QR image or as
 * text to type, along with a code. The small top-level functions only flip or copy values in the
 * MutableState they are given. The overlay takes focus when it appears, and a click on it sets
 * showPhoneCard to false, so callers decide what the flag does.
 */
package com.brivenix.app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.i18n.Text

/**
 * Copies the focus state's isFocused flag into the given state each time it is called.
 */
fun onFocusChanged(focused: androidx.compose.runtime.MutableState<Boolean>, state: androidx.compose.ui.focus.FocusState) { focused.value = state.isFocused }
fun onPhoneCardFocused(showPhoneCard: androidx.compose.runtime.MutableState<Boolean>) { showPhoneCard.value = true }
/**
 * Setting the flag to false does the same as clicking the overlay in phoneCardContent.
 */
fun onPhoneCardUnfocused(showPhoneCard: androidx.compose.runtime.MutableState<Boolean>) { showPhoneCard.value = false }

// Full-screen overlay with a QR image, the address and the code, plus explanatory texts.
@Composable
fun phoneCardContent(
    showPhoneCard: androidx.compose.runtime.MutableState<Boolean>,
    url: String,
    code: String,
) {
    // Focus the overlay once it is shown so it receives key input.
    val fr = remember { FocusRequester() }
    // LaunchedEffect(Unit) runs once when the overlay enters composition, and any error from
    // requestFocus is ignored so the overlay still renders.
    LaunchedEffect(Unit) { try { fr.requestFocus() } catch (t: Throwable) {} }
    // 0xE6 in the ARGB color is an alpha of 230/255, so the black backdrop is about 90% opaque.
    // focusRequester comes before focusable so the requester attaches to that focus target.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0xE6000000))
            .clickable { showPhoneCard.value = false }
            .focusRequester(fr)
            .focusable(),
        contentAlignment = Alignment.Center,
    ) {
        // The QR image (440dp), the gap (40dp) and the text column (420dp) make the row 900dp
        // wide.
        Row(horizontalArrangement = Arrangement.spacedBy(40.dp),
            verticalAlignment = Alignment.CenterVertically) {
            QrImage(url, size = 440.dp)
            Column(Modifier.width(420.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start) {
                Text("Mit der Handy-Kamera scannen", color = Color.White,
                    fontSize = 28.sp, fontWeight = FontWeight.Bold)
                Text("Handy und dieses Ger\u00e4t m\u00fcssen im selben WLAN sein. Halte die Kamera auf das Bild. Es klappt auch aus einiger Entfernung.", color = muted,
                    fontSize = 18.sp, lineHeight = 26.sp)
                Text("Oder Adresse im Browser eintippen:", color = muted,
                    fontSize = 16.sp)
                Text(url, color = accent2, fontSize = 26.sp,
                    fontWeight = FontWeight.ExtraBold,
                    literal = true)
                // The code is put into the label as given, so a code of 1234 shows as "Code:
                // 1234".
                Text("Code: $code", color = Color.White, fontSize = 26.sp,
                    fontWeight = FontWeight.ExtraBold,
                    literal = true)
                Text("Zur\u00fcck oder OK schlie\u00dft das Bild.",
                    color = muted, fontSize = 15.sp)
            }
        }
    }
}

/*
 * Builds the phone-upload card for a remote-controlled screen. PhoneCard shows either a notice
 * when uploadUrl is null, or four numbered steps with the address, a small QrImage and the code.
 * One remembered Boolean, dialogOpen, links the parts through small helper functions. Clicking the
 * focusable QR column sets it, which opens a Dialog with dialogContent. That dialog's OK TvButton,
 * or any dismiss request, clears it again. TvButton and the QR column draw a border only while
 * focused, because a remote gives no other sign of where the selection is.
 */
package com.brivenix.app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.brivenix.app.i18n.Text
import kotlinx.coroutines.delay

private val accent = Color(0xFF4B7BEC)
/**
 * Default foreground color for TvButton and the dialog. In Step, the parameter named text shadows
 * this value.
 */
private val text = Color(0xFFEEF2FF)

// TV-tauglicher Button: Fokus = dicker Rand, Start-Fokus möglich
@Composable
private fun TvButton(modifier: Modifier = Modifier, background: Color, enabled: Boolean = true, autoFocus: Boolean = false, onClick: () -> Unit, content: @Composable () -> Unit) {
  // Remembered so the same requester stays attached to this Box across recompositions. The
  // autoFocus effect below depends on that.
  val focusRequester = remember { FocusRequester() }
  var focused by remember { mutableStateOf(false) }
  val shape = RoundedCornerShape(DS.radiusL)
  // A disabled button keeps its color at 40% alpha, and its focus border uses muted instead of
  // text.
  val bgColor = if (enabled) background else background.copy(alpha = 0.4f)
  val borderColor = if (enabled) text else muted
  Box(
    modifier = modifier
      .clip(shape)
      .background(bgColor)
      .border(if (focused) DS.border else 0.dp, if (focused) borderColor else Color.Transparent, shape)
      .focusRequester(focusRequester)
      .onFocusChanged { focused = it.isFocused }
      .focusable(enabled)
      .clickable(enabled = enabled) { onClick() }
  ) {
    content()
  }
  
  // The effect is keyed on Unit, so it runs once each time the button enters composition. It waits
  // 100 ms, then asks for focus. runCatching drops any exception from requestFocus, leaving focus
  // where it was.
  if (autoFocus) {
    LaunchedEffect(Unit) {
      delay(100)
      runCatching { focusRequester.requestFocus() }
    }
  }
}

/**
 * These helpers are the only readers and writers of the dialog and QR-focus flags. Reading
 * state.value during composition makes the caller recompose when the flag changes.
 */
private fun isDialogOpen(state: MutableState<Boolean>): Boolean = state.value

private fun isFocused(state: MutableState<Boolean>): Boolean = state.value

private fun onFocusChange(state: MutableState<Boolean>, focusState: androidx.compose.ui.focus.FocusState) {
  state.value = focusState.isFocused
}

private fun onCardClick(state: MutableState<Boolean>) {
  state.value = true
}

private fun onDialogDismiss(state: MutableState<Boolean>) {
  state.value = false
}

/**
 * Panel shown inside the Dialog: an 82% black scrim padded 42 dp around a centered column. It
 * repeats the address and code next to a 260 dp QrImage. OK goes through onDialogDismiss, the same
 * path as a dismiss request.
 */
@Composable private fun dialogContent(state: MutableState<Boolean>, uploadUrl: String, code: String) {
  val shape = RoundedCornerShape(DS.radiusL)
  Box(
    Modifier
      .background(Color.Black.copy(alpha = 0.82f))
      .padding(42.dp),
    contentAlignment = Alignment.Center
  ) {
    Column(
      Modifier
        .clip(shape)
        .background(surf)
        .padding(30.dp),
      verticalArrangement = Arrangement.spacedBy(16.dp),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      Text("Handy-Upload", color = text, fontSize = 24.sp, fontWeight = FontWeight.Bold)
      QrImage(uploadUrl, 260.dp)
      Text("Code $code", color = text, fontSize = 32.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 5.sp)
      Text(uploadUrl, color = accent2, fontSize = 18.sp, fontWeight = FontWeight.Bold)
      TvButton(background = accent, onClick = { onDialogDismiss(state) }) { Text("OK") }
    }
  }
}

@Composable
private fun PhoneCard(modifier: Modifier, uploadUrl: String?, code: String) {
  val shape = RoundedCornerShape(DS.radiusXl)
  // Remembered per PhoneCard. It is true only between a click on the QR column and a dismiss or
  // OK.
  val dialogOpen = remember { mutableStateOf(false) }
  Column(
    modifier
      .fillMaxHeight()
      .clip(shape)
      .background(surf)
      .border(2.dp, surf2, shape)
      .verticalScroll(rememberScrollState())
      .padding(22.dp),
    verticalArrangement = Arrangement.spacedBy(10.dp)
  ) {
    Text("Einfacher mit dem Handy", color = accent2, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    Text(
      "Mit der Fernbedienung zu tippen ist mühsam. Schick die Zugangsdaten lieber vom Handy:",
      color = muted,
      fontSize = 15.sp,
      lineHeight = 21.sp
    )
    // Without an address, only the warning is shown: no steps, no code and no clickable QR. The
    // dialog check below also stays false.
    if (uploadUrl == null) {
      Text(
        "Die Übertragung vom Handy ist gerade nicht verfügbar. Das Gerät muss mit dem WLAN verbunden sein.",
        color = Color(0xFFFFB86B),
        fontSize = 17.sp,
        lineHeight = 24.sp
      )
    } else {
      Step(1, "Handy mit demselben WLAN verbinden wie dieses Gerät.")
      Step(2, "Im Browser des Handys diese Adresse öffnen:")
      Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the address box all row width left over after the QR column.
        Box(
          Modifier
            .weight(1f)
            .clip(RoundedCornerShape(DS.radiusM))
            .background(bg)
            .padding(horizontal = 18.dp, vertical = 12.dp),
          contentAlignment = Alignment.TopStart
        ) {
          Text(uploadUrl, color = accent2, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold, verbatim = true)
        }
        val qrFocused = remember { mutableStateOf(false) }
        // clickable makes this column focusable for the remote. onFocusChanged sits before it so
        // it sees that focus, and the 3 dp white border follows. Pressing OK triggers the click
        // and sets dialogOpen.
        Column(
          modifier = Modifier
            .clip(RoundedCornerShape(DS.radiusM))
            .border(if (isFocused(qrFocused)) 3.dp else 0.dp, Color.White, RoundedCornerShape(DS.radiusM))
            .onFocusChanged { onFocusChange(qrFocused, it) }
            .clickable { onCardClick(dialogOpen) }
            .padding(4.dp),
          verticalArrangement = Arrangement.spacedBy(4.dp),
          horizontalAlignment = Alignment.CenterHorizontally
        ) {
          QrImage(uploadUrl, 110.dp)
          Text("OK = groß", color = muted, fontSize = 12.sp)
        }
      }
      Step(3, "Den Code von hier eingeben:")
      Row(
        Modifier
          .clip(RoundedCornerShape(DS.radiusM))
          .background(bg)
          .padding(horizontal = 18.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
      ) {
        Text("Code", color = muted, fontSize = 18.sp)
        Text(code, color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 4.sp)
      }
      Step(4, "Zugangsdaten eintragen oder eine M3U-Datei hochladen und senden. Die Playlist wird danach automatisch geladen.")
    }
  }

  // The null check also smart-casts uploadUrl to String, which dialogContent requires.
  if (isDialogOpen(dialogOpen) && uploadUrl != null) {
    Dialog(
      onDismissRequest = { onDialogDismiss(dialogOpen) },
      properties = DialogProperties(
        usePlatformDefaultWidth = false
      )
    ) {
      dialogContent(dialogOpen, uploadUrl, code)
    }
  }
}


@Composable private fun Step(index: Int, text: String) {
  Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
    // The step number sits in a circle filled with accent, padded 11 by 8 dp.
    Box(Modifier.clip(CircleShape).background(accent).padding(horizontal = 11.dp, vertical = 8.dp), contentAlignment = Alignment.Center) {
      Text("$index", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
    }
    // let ignores its receiver, so the label is always 0xFFEEF2FF, the same value as the
    // file-level text color.
    Text(text, color = text.let { Color(0xFFEEF2FF) }, fontSize = 17.sp, lineHeight = 24.sp, modifier = Modifier.padding(top = 3.dp))
  }
}

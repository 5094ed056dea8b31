/*
 * The "Jugendschutz" settings page. Opening it runs enterParental, leaving it runs leaveParental.
 * While a PIN step is active (unlock, new PIN, confirmation) only the PIN field is shown; a wrong
 * PIN or a throttled attempt shows the view model's message under it. Otherwise the page shows the
 * hide-adult switch with the count of titles it would hide, and the PIN actions.
 */
package com.brivenix.app.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.Field
import com.brivenix.app.ui.common.PillButton

/** Digits of a PIN; the field submits as soon as this many are typed. */
private const val PinLength = 4

@Composable
fun ParentalPage(viewModel: SettingsViewModel, onBack: () -> Unit) {
    DisposableEffect(Unit) {
        viewModel.enterParental()
        ParentalDisposable(viewModel)
    }
    val step = viewModel.pinStep
    // Back during a PIN step cancels it; cancelling the unlock leaves the page.
    BackHandler(enabled = step != PinStep.NONE) { if (viewModel.cancelPin()) onBack() }
    if (step != PinStep.NONE) {
        PinEntry(viewModel, step)
        return
    }

    val settings = viewModel.settings
    val hidden by viewModel.hiddenAdultTitles.collectAsState()
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        ToggleRow(
            "Inhalte für Erwachsene ausblenden",
            "Blendet Kategorien und Titel mit Begriffen wie XXX, Adult oder 18+ in der ganzen App aus: Startseite, Suche, Listen und Live-TV.",
            settings.hideAdult,
        ) { viewModel.setHideAdult(it) }
        Hint(
            when {
                settings.hideAdult -> "Der Schutz ist aktiv."
                hidden > 0 -> "$hidden Einträge in deiner Playlist würden ausgeblendet."
                else -> "Kein Erwachsenen-Inhalt erkannt."
            },
        )

        SectionTitle("PIN")
        Hint(if (settings.pinSet) "PIN ist gesetzt" else "Keine PIN gesetzt")
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            PillButton(if (settings.pinSet) "PIN ändern" else "PIN festlegen", onClick = { viewModel.startPinChange() })
            if (settings.pinSet) ConfirmPill("PIN entfernen") { viewModel.clearPin() }
        }
        Hint(
            "Mit einer PIN lässt sich der Schutz nur nach Eingabe der PIN ändern. Die Erkennung arbeitet mit Stichwörtern in Kategorie- und Titelnamen und ist kein vollständiger Filter. Beim Zurücksetzen aller Einstellungen bleibt die PIN erhalten.",
        )
    }
}

/** Title, explanation and masked field of the current PIN [step]; the field starts focused. */
@Composable
private fun PinEntry(viewModel: SettingsViewModel, step: PinStep) {
    // A new step starts with an empty field.
    var pin by remember(step) { mutableStateOf("") }
    val focus = remember { FocusRequester() }
    LaunchedEffect(step) { runCatching { focus.requestFocus() } }
    val submit = {
        val entered = pin
        pin = ""
        viewModel.submitPin(entered)
    }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SectionTitle(
            when (step) {
                PinStep.UNLOCK -> "PIN eingeben"
                PinStep.NEW -> "Neue PIN festlegen"
                else -> "PIN bestätigen"
            },
        )
        Hint(
            when (step) {
                PinStep.UNLOCK -> "Die Jugendschutz-Einstellungen sind mit einer PIN geschützt."
                PinStep.NEW -> "Wähle eine 4-stellige PIN."
                else -> "Gib die PIN noch einmal ein."
            },
        )
        Field(
            value = pin,
            onChange = { typed ->
                pin = typed.filter { it.isDigit() }.take(PinLength)
                if (pin.length == PinLength) submit()
            },
            placeholder = "PIN",
            modifier = Modifier.widthIn(max = 320.dp),
            inputModifier = Modifier.focusRequester(focus),
            isPassword = true,
            onDone = { if (pin.isNotEmpty()) submit() },
        )
        viewModel.pinMessage?.let { Text(it, color = DS.danger, fontSize = 15.sp) }
    }
}

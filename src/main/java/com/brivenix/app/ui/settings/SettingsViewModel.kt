/*
 * Bridges the settings screens to SettingsRepository: most setters pass straight through, and
 * combined setters re-read the stored values so that changing one field keeps the others. It also
 * publishes a count of adult titles in the current parental scope, recomputed off the main thread.
 * A small PIN state machine (UNLOCK, NEW, CONFIRM, NONE) is held in Compose state. The expected
 * order is enterParental, then submitPin or cancelPin, and leaveParental when the category closes.
 */
package com.brivenix.app.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivenix.app.data.SettingsRepository
import com.brivenix.app.data.SubtitleStyle
import com.brivenix.app.di.DefaultDispatcher
import com.brivenix.app.domain.ParentalLogic
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext

/**
 * View-model for the settings tree.
 *
 * Holds the hidden-adult-title count and the parental-control PIN flow;
 * the remaining methods are thin calls into [settings].
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    val settings: SettingsRepository,
    @DefaultDispatcher private val background: CoroutineDispatcher,
) : ViewModel() {

    // ── Player preferences ────────────────────────────────────────────────

    fun setAspect(index: Int) = settings.setAspect(index)

    /**
     * The repository stores both episode options together, so the current autoSkipIntro is read
     * back and passed along unchanged; setAutoSkipIntro does the same in reverse.
     */
    fun setAutoNext(on: Boolean) =
        settings.setEpisodeOptions(on, settings.autoSkipIntro)

    fun setAutoSkipIntro(on: Boolean) =
        settings.setEpisodeOptions(settings.autoNext, on)

    fun setMatchFrameRate(on: Boolean) = settings.setMatchFrameRate(on)

    fun setBufferMode(mode: Int) = settings.setBufferMode(mode)

    // ── Locale and time ───────────────────────────────────────────────────

    fun setAppLanguage(code: String) = settings.setAppLanguage(code)

    fun setTimeFormat(format: Int) = settings.setTimeFormat(format)

    fun setTimeZone(id: String) = settings.setTimeZone(id)

    /**
     * Audio and subtitle language are written as a pair, so the other stored language is passed
     * back as it is.
     */
    fun setAudioLanguage(code: String) =
        settings.setLanguages(code, settings.subtitleLanguage)

    fun setSubtitleLanguage(code: String) =
        settings.setLanguages(settings.audioLanguage, code)

    // ── Track behaviour ───────────────────────────────────────────────────

    fun setSecondAudioLanguage(code: String) = settings.setTrackOptions(
        code, settings.subtitleMode, settings.preferCaptions,
    )

    /**
     * Like the other track setters, this resubmits the stored second-audio language and caption
     * preference so that only the mode changes.
     */
    fun setSubtitleMode(mode: Int) = settings.setTrackOptions(
        settings.secondAudioLanguage, mode, settings.preferCaptions,
    )

    fun setPreferCaptions(on: Boolean) = settings.setTrackOptions(
        settings.secondAudioLanguage, settings.subtitleMode, on,
    )

    // ── Subtitle styling ──────────────────────────────────────────────────

    fun setSubtitleStyle(
        size: Int = settings.subtitleStyle.size,
        color: Int = settings.subtitleStyle.color,
        background: Int = settings.subtitleStyle.background,
        edge: Int = settings.subtitleStyle.edge,
    ) = settings.setSubtitleStyle(
        SubtitleStyle(size = size, color = color, background = background, edge = edge),
    )

    // ── Parental control ──────────────────────────────────────────────────

    /**
     * Number of catalog titles in the current parental scope that match
     * [ParentalLogic.isAdult]; 0 while adult content is hidden. Re-evaluated
     * whenever the scope changes and counted on [background].
     */
    val hiddenAdultTitles: StateFlow<Int> = settings.parentalScope
        .mapLatest { scope ->
            if (scope.hideAdult) 0
            else withContext(background) {
                // mapLatest cancels a count still running when a newer scope arrives, so only the
                // latest scope's result is emitted. stateIn starts at 0 and keeps the upstream
                // alive for 5 seconds after the last subscriber leaves.
                scope.catalog.count { ParentalLogic.isAdult(it.group, it.title) }
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    /**
     * Holds the PIN typed in the NEW step until the CONFIRM step compares it with the second
     * entry.
     */
    private var firstPin = ""
    /**
     * Compose state, so the UI redraws whenever the flow changes step; only this class writes it.
     */
    var pinStep by mutableStateOf(PinStep.NONE)
        private set
    var pinMessage by mutableStateOf<String?>(null)
        private set

    /** Enter the category: unlock first when a PIN is set and not yet unlocked. */
    fun enterParental(): PinStep {
        firstPin = ""
        pinMessage = null
        // For example, a PIN is set and parentalUnlocked is false, so the result is UNLOCK;
        // without a PIN the category opens at NONE.
        pinStep = if (settings.pinSet && !settings.parentalUnlocked) PinStep.UNLOCK else PinStep.NONE
        return pinStep
    }

    /**
     * Clearing the flag makes the next enterParental ask for the PIN again.
     */
    fun leaveParental() { settings.setParentalUnlocked(false) }

    fun setHideAdult(on: Boolean) = settings.setHideAdult(on)

    fun startPinChange() {
        pinMessage = null
        pinStep = PinStep.NEW
    }

    fun clearPin() = settings.clearPin()

    /** Feed one PIN entry into the current step of the flow. */
    fun submitPin(pin: String) {
        when (pinStep) {
            PinStep.UNLOCK -> {
                if (settings.verifyPin(pin)) {
                    settings.setParentalUnlocked(true)
                    pinMessage = null
                    pinStep = PinStep.NONE
                } else {
                    // The step stays UNLOCK, so the user can simply retry with the repository's
                    // error shown.
                    pinMessage = settings.pinError()
                }
            }
            PinStep.NEW -> {
                firstPin = pin
                pinMessage = null
                pinStep = PinStep.CONFIRM
            }
            PinStep.CONFIRM -> when {
                pin == firstPin -> {
                    settings.setPin(pin)
                    // Marks the category unlocked, so the user is not asked at once for the PIN
                    // just set.
                    settings.setParentalUnlocked(true)
                    pinMessage = null
                    pinStep = PinStep.NONE
                }
                else -> {
                    pinMessage = "Die PINs stimmen nicht überein"
                    // For example, entering 1234 and then 1243 shows the message and restarts at
                    // NEW, where the next entry replaces firstPin.
                    pinStep = PinStep.NEW
                }
            }
            // Input arriving when no step is active is ignored.
            PinStep.NONE -> Unit
        }
    }

    /** True when the parental category itself should back out (cancel the unlock). */
    fun cancelPin(): Boolean {
        // Cancelling UNLOCK means the category was never opened, so the caller should leave it; in
        // the other steps only the dialog closes.
        if (pinStep == PinStep.UNLOCK) return true
        pinStep = PinStep.NONE
        return false
    }
}

/*
 * Declares the contract for reading and saving the core app settings: language and track choices,
 * subtitle style, player options, clock and time zone, layout, and parental controls. Getters
 * return the current value. Setters save it, and some setters save several related values in one
 * call. PIN handling is split across saving, removing and checking the PIN, and `pinError` reports
 * the last storage failure. Only the parental scope is exposed as a `Flow`, so observers see its
 * changes, while every other value is a one-time read.
 */
package com.brivenix.app.data

import kotlinx.coroutines.flow.Flow

/**
 * Read/write boundary for the core settings.
 */
interface SettingsRepository {

    /** The app language code. */
    val appLanguage: String
    /** Persists the app language. */
    fun setAppLanguage(code: String)

    /** Preferred audio track language. */
    val audioLanguage: String
    /** Second preferred audio track language. */
    val secondAudioLanguage: String
    /** Subtitle selection mode. */
    val subtitleMode: Int
    /** Preferred subtitle language. */
    val subtitleLanguage: String
    /** Whether caption tracks are preferred. */
    val preferCaptions: Boolean
    /** Persists second audio language, subtitle mode and caption preference at once. */
    fun setTrackOptions(secondAudio: String, subtitleMode: Int, captions: Boolean)
    /** Persists the preferred audio and subtitle language at once. */
    fun setLanguages(audio: String, subtitles: String)

    /** Render style of the subtitles ([SubtitleStyle]). */
    val subtitleStyle: SubtitleStyle
    /** Persists the subtitle style. */
    fun setSubtitleStyle(style: SubtitleStyle)

    /** Aspect-ratio mode of the player. */
    val aspect: Int
    /** Persists the aspect mode. */
    fun setAspect(index: Int)
    /** Persist whether episodes should autoplay next and/or skip recognised intros. */
    fun setEpisodeOptions(autoNext: Boolean, autoSkipIntro: Boolean)
    /**
     * Returns the autoplay-next flag, the first value saved by `setEpisodeOptions`.
     */
    val autoNext: Boolean
    /**
     * Returns the skip-intro flag, the second value saved by `setEpisodeOptions`.
     */
    val autoSkipIntro: Boolean

    /** Buffer mode for new sessions. */
    val bufferMode: Int
    /** Persists a buffer mode. */
    fun setBufferMode(mode: Int)

    /** Whether the system keyboard is used. */
    val systemKeyboard: Boolean

    /** Whether frame-rate matching is on. */
    val matchFrameRate: Boolean
    /** Persists the frame-rate matching choice. */
    fun setMatchFrameRate(on: Boolean)
    /** The chosen time zone id. */
    val timeZoneId: String
    /** Persists the time zone id. */
    fun setTimeZone(id: String)

    /** The chosen clock format. */
    val timeFormat: Int
    /** Persists the clock format choice. */
    fun setTimeFormat(format: Int)

    /** Card width of the rows. */
    val cardWidth: Int
    /** Whether the adult section is hidden. */
    val hideAdult: Boolean
    /** Persists the hide-adult switch. */
    fun setHideAdult(on: Boolean)
    /** Whether a parental PIN is set. */
    val pinSet: Boolean
    /** Persists a new PIN. */
    fun setPin(pin: String)
    /** Removes the parental PIN. */
    fun clearPin()
    /** Checks [pin] against the stored PIN. */
    fun verifyPin(pin: String): Boolean
    /** Whether parental restrictions are currently unlocked. */
    val parentalUnlocked: Boolean
    /** Sets whether parental restrictions are unlocked. */
    fun setParentalUnlocked(unlocked: Boolean)

    /** Last PIN storage error, or null when there is none. */
    fun pinError(): String?

    /** Parental-control scope as a live [Flow]. */
    val parentalScope: Flow<ParentalScope>
}

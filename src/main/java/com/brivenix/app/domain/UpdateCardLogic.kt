/*
 * Maps the outcome of an update check to the card state and its primary action. The card starts in
 * CHECKING, onResult or onFailure produce the next State, and primary turns its phase into the
 * button action. The remaining helpers are boolean rules for the first-start and seen flags.
 */
package com.brivenix.app.domain

import java.io.IOException
import java.util.concurrent.CancellationException

/** Reine Entscheidungslogik für die Update-Prüfung. Android-frei. */
object UpdateCardLogic {

    enum class Phase { CHECKING, UP_TO_DATE, AVAILABLE, OFFLINE, ERROR }

    /** Was die primäre Aktion im Dialog tun soll. */
    enum class Action { NONE, SHOW_UPDATE, RETRY }

    /** Zustand der Update-Karte: Phase, gefundene Version und Fehlermeldung. */
    data class State(val phase: Phase, val version: String = "", val message: String = "")

    val START = State(Phase.CHECKING)

    /**
     * Null maps to UP_TO_DATE, and any string, even an empty one, maps to AVAILABLE.
     */
    fun onResult(foundVersion: String?): State =
        if (foundVersion == null) State(Phase.UP_TO_DATE) else State(Phase.AVAILABLE, version = foundVersion)

    /**
     * I/O failures show as OFFLINE without text. Other errors carry their trimmed message, or the
     * class's simple name when the message is null or blank, cut to MAX_MESSAGE characters.
     */
    fun onFailure(t: Throwable): State = when (t) {
        is IOException -> State(Phase.OFFLINE)
        else -> State(
            Phase.ERROR,
            message = (t.message?.trim().orEmpty().ifEmpty { t.javaClass.simpleName }).take(MAX_MESSAGE)
        )
    }

    /** Coroutine-Abbruch nie anzeigen. */
    fun ignorable(t: Throwable): Boolean = t is CancellationException

    fun primary(phase: Phase): Action = when (phase) {
        Phase.AVAILABLE -> Action.SHOW_UPDATE
        Phase.OFFLINE, Phase.ERROR -> Action.RETRY
        Phase.CHECKING, Phase.UP_TO_DATE -> Action.NONE
    }

    /** Ob der Erststart verlassen ist: Playlist vorhanden, Laden läuft oder Demo aktiv. */
    fun leftFirstStart(hasPlaylist: Boolean, loading: Boolean, demo: Boolean): Boolean =
        hasPlaylist || loading || demo

    /** Als gesehen markieren nur, wenn noch nicht gesehen. */
    fun shouldMarkSeen(seen: Boolean): Boolean = !seen

    /** Anzeigen nur, wenn noch nicht gesehen und keine Playlist vorhanden ist. */
    fun shouldShow(seen: Boolean, hasPlaylist: Boolean): Boolean = !seen && !hasPlaylist

    private const val MAX_MESSAGE = 120
}

/*
 * Hub between the phone used as a remote and the TV's UI. playReq and closeTick are Compose state
 * that the app's root observes: a request plays the channel, movie or episode with the given id,
 * and each increment of closeTick closes an open player. player is the player the player screen
 * currently shows, or null; the screen clears it on dispose only while it still holds its own.
 */
package com.brivenix.app.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.Player

/** Handy als Fernbedienung: Wiedergabe- und Schließ-Wünsche, aktueller Player. */
object RemoteHub {

    /** A play request by item id; season and ep pick the episode of a series (0 otherwise). */
    data class Req(val id: String, val season: Int = 0, val ep: Int = 0)

    /** Pending play request; the root sets it back to null once it has started the item. */
    var playReq by mutableStateOf<Req?>(null)

    /** Counts close requests; 0 means none has come yet. */
    var closeTick by mutableIntStateOf(0)

    /** Player of the open player screen, or null. */
    @Volatile var player: Player? = null
}

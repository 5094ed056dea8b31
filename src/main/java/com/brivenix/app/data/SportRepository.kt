/*
 * What the sport view-model needs from the sport data: the live-results switch, the stores, the
 * enabled leagues and their games, the shared game feed and the guide's sport slots.
 * EspnSportRepository implements it on top of the sport stores.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.Item
import com.brivenix.app.domain.SportLogic
import kotlinx.coroutines.flow.Flow

interface SportRepository {
    val liveResultsEnabled: Boolean
    fun enableLiveResults()
    fun initStores()

    /** The live flag and the disabled leagues; a new value restarts the feed. */
    val feedSettings: Flow<Pair<Boolean, String>>
    fun enabledLeagues(): List<SportData.League>

    /** Today as yyyyMMdd in the app's time zone. */
    fun today(): String
    fun cachedGames(league: SportData.League, day: String): List<SportData.Game>?
    suspend fun fetchGames(league: SportData.League, day: String): List<SportData.Game>
    val lastFetchOk: Boolean
    fun publishGames(games: List<SportData.Game>)

    /** Wait in milliseconds before [league] is fetched again. */
    fun refreshDelay(league: SportData.League, games: List<SportData.Game>): Long
    val guideVersion: Int
    fun guideSportSlots(live: List<Item>, nowSec: Long): List<SportLogic.Slot>
    fun publishSportSlots(slots: List<SportLogic.Slot>)
}

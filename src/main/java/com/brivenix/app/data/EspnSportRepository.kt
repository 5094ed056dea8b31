/*
 * Adapts the app's sport stores to SportRepository, with each member forwarding to a store object
 * and passing the application context where a store needs it. feedSettings uses snapshotFlow to
 * re-read the live flag and the disabled-league names, and emits a new pair whenever that value
 * changes.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.compose.runtime.snapshotFlow
import com.brivenix.app.General
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.SportLogic
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/**
 * ESPN-backed sport provider. Delegates every call to the existing sport stores behind the
 * [SportRepository] interface.
 */
@Singleton
class EspnSportRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) : SportRepository {

    override val liveResultsEnabled get() = General.sportLive

    override fun enableLiveResults() { General.setSportLive(context, true) }
    /**
     * Loads the four stores that the other members read from.
     */
    override fun initStores() {
        SportFavs.init(context); SportLeagues.init(context); SportHubFavs.init(context); SportFix.init(context)
    }

    /**
     * Joining the leagues with "|" makes the pair compare by value, so a change to either part
     * produces an emission.
     */
    override val feedSettings: Flow<Pair<Boolean, String>> = snapshotFlow {
        General.sportLive to SportLeagues.off.joinToString("|")
    }

    override fun enabledLeagues() = SportLeagues.enabled()
    override fun today() = SportData.ymd(0, General.zone())
    override fun cachedGames(league: SportData.League, day: String) = SportData.peek(league, day)
    override suspend fun fetchGames(league: SportData.League, day: String) =
        SportData.fetch(league, day, 15000L)
    override val lastFetchOk get() = SportData.lastOk
    override fun publishGames(games: List<SportData.Game>) = SportFeed.put(games)
    override fun refreshDelay(league: SportData.League, games: List<SportData.Game>) =
        SportFeed.interval(league, games)

    // Guide-wide sport slots (both slot lists joined); the guide version is the Xmltv channel count.
    override val guideVersion get() = Xmltv.channelCount
    /**
     * Each live item's guide entries are looked up by its tvgId, and the returned now and soon
     * lists are concatenated with current slots first.
     */
    override fun guideSportSlots(live: List<Item>, nowSec: Long) =
        SportLogic.slots(live, { Xmltv.forChannel(it.tvgId) }, nowSec, 172800L, 600).let { (now, soon) -> now + soon }

    override fun publishSportSlots(slots: List<SportLogic.Slot>) = SportWatch.setSlots(slots)
}

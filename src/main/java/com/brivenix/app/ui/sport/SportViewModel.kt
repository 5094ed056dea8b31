/*
 * Builds the Sport section's game feed and the guide's sport slots on top of SportRepository. The
 * feed flow combines the feed settings with a retry counter, and on each emission drops the
 * previous collection and either emits an empty state or starts a channelFlow. That flow publishes
 * the games cached for today, then runs a refresh loop per league, each sharing one map of loaded
 * games and sending a merged state after every fetch. keepSportSlots is a separate loop that the
 * caller runs and cancels.
 */
package com.brivenix.app.ui.sport

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportFeed
import com.brivenix.app.data.SportRepository
import com.brivenix.app.domain.Item
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import com.brivenix.app.di.DefaultDispatcher
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn

/**
 * View-model for the Sport section.
 *
 * The feed first publishes the games already cached for today, then keeps one refresh loop per
 * enabled league running. Whenever the feed settings change or [retry] is called, the previous
 * collection is cancelled and a new one starts.
 */
@HiltViewModel
class SportViewModel @Inject constructor(
    private val repository: SportRepository,
    @DefaultDispatcher private val background: CoroutineDispatcher,
) : ViewModel() {

    /** Bumped by [retry] so the feed is collected again. */
    private val retries = MutableStateFlow(0)

    /**
     * Only the first element of the settings pair is used, as the enabled flag; the retry counter
     * just forces a new emission.
     */
    val feed: StateFlow<SportFeed.State> = combine(repository.feedSettings, retries) { pair, _ -> pair.first }
        .flatMapLatest { enabled ->
            if (!enabled) {
                // Switching to disabled cancels the running channelFlow and all its league loops,
                // leaving only the empty state.
                flowOf(EMPTY)
            } else {
                channelFlow<SportFeed.State> {
                    val leagues = repository.enabledLeagues()

                    // Start from what is already cached for today. A league with no entry yet is
                    // fetched by its collector below.
                    val loaded = HashMap<String, List<SportData.Game>>()
                    // Today is read once for the cache lookup; each league loop reads it again on
                    // every fetch.
                    val today = repository.today()
                    for (league in leagues) {
                        repository.cachedGames(league, today)?.let { loaded[league.path] = it }
                    }

                    // Publish the cached state before anything arrives from the network.
                    val cachedGames = loaded.values.flatten()
                    // With three leagues, two of which have cached entries that are both empty
                    // lists, hydrated is 0 rather than 2, so empty caches do not count as
                    // progress.
                    send(
                        SportFeed.State(
                            games = cachedGames,
                            hydrated = if (cachedGames.isEmpty()) 0 else loaded.size,
                            total = leagues.size,
                            firstFetch = false,
                        ),
                    )

                    // One collector per league, each fetching and republishing on its own schedule.
                    for (league in leagues) {
                        // These coroutines run in the channelFlow's scope, so flatMapLatest
                        // cancels every loop when settings change or retry is called.
                        launch {
                            var cached = repository.fetchGames(league, repository.today())
                            while (true) {
                                // Overwriting the league's entry replaces its earlier games
                                // instead of appending, so each league contributes only its latest
                                // result.
                                loaded[league.path] = cached
                                repository.publishGames(cached)
                                val flattened = loaded.values.flatten()
                                // Every league has answered, there are no games and the last fetch failed.
                                val failed = loaded.size == leagues.size && flattened.isEmpty() &&
                                    !repository.lastFetchOk
                                // For example, with two leagues both returning empty lists and
                                // lastFetchOk false, loaded.size equals 2, so firstFetch is true;
                                // if either league still has games, it stays false.
                                send(
                                    SportFeed.State(
                                        games = flattened,
                                        hydrated = loaded.size,
                                        total = leagues.size,
                                        firstFetch = failed,
                                    ),
                                )
                                // The repository picks the wait per league and per fetched result;
                                // cancellation also ends the loop here.
                                delay(repository.refreshDelay(league, cached))
                                cached = repository.fetchGames(league, repository.today())
                            }
                        }
                    }
                }
            }
        }
        .stateIn(
            scope = viewModelScope,
            // Keep the upstream running for five seconds after the last subscriber leaves, so a
            // short absence such as a configuration change does not restart the fetches.
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = EMPTY,
        )

    /** Restarts the feed collection. */
    fun retry() {
        // A new counter value makes combine emit again even when the settings are unchanged, which
        // restarts all fetches.
        retries.value++
    }

    val liveResultsEnabled: Boolean
        get() = repository.liveResultsEnabled

    fun enableLiveResults() = repository.enableLiveResults()

    fun initStores() = repository.initStores()

    val guideVersion: Int
        get() = repository.guideVersion

    /**
     * Rebuilds the guide's sport slots for [live] and publishes them, repeating every
     * [SLOT_REFRESH_MILLIS] until the calling coroutine is cancelled.
     */
    suspend fun keepSportSlots(live: List<Item>) {
        while (true) {
            // Built on the background dispatcher.
            val slots = withContext(background) {
                // The current time is passed in whole seconds since the epoch.
                repository.guideSportSlots(live, System.currentTimeMillis() / 1000L)
            }
            // Publishing runs on the caller's context, not the background dispatcher.
            repository.publishSportSlots(slots)
            delay(SLOT_REFRESH_MILLIS)
        }
    }

    companion object {
        /** How often the guide's sport slots are rebuilt. */
        const val SLOT_REFRESH_MILLIS = 60_000L

        /**
         * Used both as the state while the feed is disabled and as the StateFlow's value before
         * the first emission.
         */
        private val EMPTY = SportFeed.State(
            games = emptyList(),
            hydrated = 0,
            total = 0,
            firstFetch = false,
        )
    }
}

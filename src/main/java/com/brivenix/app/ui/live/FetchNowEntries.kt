package com.brivenix.app.ui.live

import com.brivenix.app.data.Epg
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item

// Loads the programme entries currently airing on the given channel.
internal suspend fun fetchNowEntries(item: Item): List<EpgEntry> = Epg.now(item)

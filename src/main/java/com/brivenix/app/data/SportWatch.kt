/*
 * The guide's sport slots: running and upcoming sport programmes of the live channels, published by
 * the sport view-model's slot loop and held in Compose state for the guide. prewarm builds them once
 * in the background before the sport view-model has run, so the guide has them early.
 */
package com.brivenix.app.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.SportLogic

object SportWatch {
    /** Running slots first, then upcoming ones. */
    var slots by mutableStateOf<List<SportLogic.Slot>>(emptyList())
        private set

    @JvmName("publishSlots")
    fun setSlots(s: List<SportLogic.Slot>) { slots = s }

    /** Builds the slots of the next 48 hours from the guide of [live] when none are published yet. */
    fun prewarm(live: List<Item>) {
        if (slots.isNotEmpty() || live.isEmpty()) return
        val now = System.currentTimeMillis() / 1000L
        val (running, soon) = SportLogic.slots(live, { Xmltv.forChannel(it.tvgId) }, now, 48 * 3600L, 600)
        setSlots(running + soon)
    }
}

/*
 * Callback that writes a fixed season number into shared Compose int state when invoked.
 */
package com.brivenix.app.ui.detail

import androidx.compose.runtime.MutableIntState

/** Seçili sezonu verilen değere ayarlar. */
internal class SetSeasonAction(private val value: Int, private val season: MutableIntState) : () -> Unit {
    override fun invoke() { season.intValue = value }
}

/** Name the season chips use for this action. */
internal typealias SeasonSelectAction = SetSeasonAction

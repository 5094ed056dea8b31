/*
 * Compares start values with compareValues. Equal starts give 0, so a stable sort keeps their
 * input order.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportData

import java.util.Comparator

/** Orders games by start time. */
class GameStartOrderB<T>() : Comparator<SportData.Game> {
    override fun compare(a: SportData.Game, b: SportData.Game): Int = compareValues(a.start, b.start)
}

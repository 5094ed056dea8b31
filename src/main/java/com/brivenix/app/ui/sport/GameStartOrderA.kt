/*
 * Uses compareValues on start, so a null start comes before any set one.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportData

import java.util.Comparator

/** Orders games by start time. */
class GameStartOrderA<T>() : Comparator<SportData.Game> {
    override fun compare(a: SportData.Game, b: SportData.Game): Int = compareValues(a.start, b.start)
}

/*
 * Which leagues offer a standings table in the sports tab: the dated team leagues, except the
 * knock-out cups, which have no table.
 */
package com.brivenix.app.data

object SportTable {
    /** Whether [league] has a table: kind 0 (team league) and not a cup ("pokal" path). */
    fun hasTable(league: SportData.League): Boolean =
        league.kind == 0 && !league.path.endsWith("pokal")
}

/*
 * Maps a list index to the key the function computes for that person.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportTeamData

@Suppress("FunctionName")
internal fun TeamCenterKey14(key: (SportTeamData.Person) -> Any, items: List<SportTeamData.Person>) =
    { index: Int -> key(items[index]) }

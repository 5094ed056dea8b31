/*
 * Maps a list index to the key computed for that game.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportData

@Suppress("FunctionName")
internal fun TeamCenterKey6(key: (SportData.Game) -> Any, items: List<SportData.Game>) =
    { index: Int -> key(items[index]) }

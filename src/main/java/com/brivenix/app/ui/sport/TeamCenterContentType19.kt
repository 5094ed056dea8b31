/*
 * Maps a list index to the content type the function gives that game.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportData

@Suppress("FunctionName")
internal fun TeamCenterContentType19(contentType: (SportData.Game) -> Any?, items: List<SportData.Game>) =
    { index: Int -> contentType(items[index]) }

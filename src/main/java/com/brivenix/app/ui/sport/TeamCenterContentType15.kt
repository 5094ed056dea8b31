/*
 * Fetches the person at an index and returns the content type the function gives it.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportTeamData

@Suppress("FunctionName")
internal fun TeamCenterContentType15(contentType: (SportTeamData.Person) -> Any?, items: List<SportTeamData.Person>) =
    { index: Int -> contentType(items[index]) }

/*
 * Writes the season-list cache file on the IO dispatcher and returns any failure as a Result.
 */
package com.brivenix.app.data

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun writeTvSeasonsFile(f: File, body: String) = withContext(Dispatchers.IO) {
    runCatching {
       f.writeText(body)
    }
}

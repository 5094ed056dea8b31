@file:JvmName("CreditsKt")

package com.brivenix.app.data

import org.json.JSONObject

/** String field, or null if missing, JSON null or blank. */
internal fun JSONObject.s(k: String): String? =
    if (has(k) && !isNull(k)) optString(k).takeIf { it.isNotBlank() } else null

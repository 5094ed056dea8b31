/*
 * Null-safe readers for org.json objects: a missing key, JSON null or an unusable value reads as
 * null instead of a default, in receiver form (o.str("k")) and in argument form (str(o, "k")).
 */
package com.brivenix.app.data

import org.json.JSONObject

/** String field, or null if missing, JSON null or blank. */
internal fun JSONObject.str(k: String): String? =
    if (has(k) && !isNull(k)) optString(k).takeIf { it.isNotBlank() } else null

/** Number field, or null if missing, JSON null or not a number. */
internal fun JSONObject.dbl(k: String): Double? =
    if (has(k) && !isNull(k)) optDouble(k).takeIf { !it.isNaN() } else null

@JvmName("strOf")
internal fun str(o: JSONObject, k: String): String? = o.str(k)

@JvmName("dblOf")
internal fun dbl(o: JSONObject, k: String): Double? = o.dbl(k)

/*
 * Small helpers for fetching JSON over HTTP and for reading object lists and logo URLs out of
 * JSON.
 */
package com.brivenix.app.data

import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

// Gemeinsame HTTP- und JSON-Helfer.
internal object J {

    /**
     * Returns null for a failed request, a non-success status, or a body that is not a JSON
     * object. An absent body also ends in null, because parsing it fails.
     */
    fun get(url: String): JSONObject? {
        return try {
            val req = Request.Builder().url(url).header("User-Agent", "NOVA-IPTV").build()
            Net.withTimeouts(8, 12).newCall(req).execute().use { r ->
                if (!r.isSuccessful) null else JSONObject(r.body?.string() ?: "")
            }
        } catch (e: Exception) { null }
    }

    /**
     * Skips entries that are not objects, so result indices may not match array indices; a null
     * array gives an empty list.
     */
    fun objs(a: JSONArray?): List<JSONObject> {
        if (a == null) return emptyList<JSONObject>()
        val l = ArrayList<JSONObject>()
        var i = 0
        val n = a.length()
        while (i < n) {
            val o = a.optJSONObject(i)
            if (o != null) l.add(o)
            i++
        }
        return l
    }

    // Direktes Logo, sonst das erste Element aus "logos"
    fun logo(t: JSONObject?): String? {
        val direkt = t?.optString("logo")?.takeIf { it.isNotBlank() }
        if (direkt != null) return direkt
        // Only the first logos entry is tried, so a blank href there gives null even if later
        // entries have one.
        val erste = t?.optJSONArray("logos")?.optJSONObject(0)?.optString("href")
        if (!erste.isNullOrBlank()) return erste
        return null
    }

}

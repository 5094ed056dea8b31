/*
 * Derives a stable source id from a playlist URL and reads lifetime status and the expiry deadline
 * from an entitlement JSON object.
 */
package com.brivenix.app.domain

import java.security.MessageDigest

import org.json.JSONObject

object NovaAccountLogic {

    /**
     * Returns the 64-character lowercase hex SHA-256 of the UTF-8 URL, so the same URL always
     * yields the same id.
     */
    fun sourceId(url: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(url.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }

    /**
     * A missing expiry key is not lifetime; the key must be present with an explicit JSON null.
     */
    fun appLifetime(entitlement: JSONObject): Boolean =
        entitlement.optString("state") == "active" && entitlement.has("entitlement_expires_at") &&
            entitlement.isNull("entitlement_expires_at")

    fun appDeadline(entitlement: JSONObject): String {
        val key = if (entitlement.optString("state") == "trial") "trial_expires_at" else "entitlement_expires_at"
        // A missing key, or one read as the text "null", becomes an empty string.
        return entitlement.optString(key).takeIf { it != "null" }.orEmpty()
    }
}

/*
 * Parses a provider account JSON body into an optional authorization flag and an optional expiry
 * in epoch seconds.
 */
package com.brivenix.app.domain

import org.json.JSONObject

internal data class ProviderAccountInfo(
    val authorized: Boolean? = null,
    val expiresSeconds: Long? = null,
) {
    fun expired(nowSeconds: Long): Boolean = expiresSeconds != null && expiresSeconds <= nowSeconds
    companion object {
        fun parse(body: String): ProviderAccountInfo {
            val user = JSONObject(body).optJSONObject("user_info") ?: return ProviderAccountInfo()
            val rawExpiry = user.opt("exp_date")?.toString()
            // Only values from 1 to 253402300799 are kept; zero, negatives, non-numbers and larger
            // values become null, so expired() then returns false.
            val expiry = rawExpiry?.toLongOrNull()?.takeIf { it in 1..253_402_300_799 }
            return ProviderAccountInfo(
                authorized = XtreamLogic.authOk(user.opt("auth")?.toString(), user.optString("status")),
                expiresSeconds = expiry,
            )
        }
    }
}

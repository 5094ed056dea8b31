/*
 * Decides from a revalidation answer (a HEAD request with If-None-Match or If-Modified-Since)
 * whether the playlist copy stored earlier still equals the server's file, so it can be shown
 * again without a download.
 */
package com.brivenix.app.domain

object PlaylistValidation {
    /**
     * True when the stored copy still holds: a 304, or a 2xx whose validators equal the stored
     * ones. The ETag decides when both sides have one (weak and strong forms compare equal);
     * otherwise the Last-Modified dates must both be there and be equal. A size that both sides
     * know (above zero) must match as well. Any other status, or no comparable validator, means
     * changed.
     */
    fun matches(
        code: Int,
        cachedEtag: String?,
        cachedModified: String?,
        cachedBytes: Long,
        currentEtag: String?,
        currentModified: String?,
        currentBytes: Long,
    ): Boolean {
        if (code == 304) return true
        if (code !in 200..299) return false
        val oldTag = tag(cachedEtag)
        val newTag = tag(currentEtag)
        val same = when {
            oldTag != null && newTag != null -> oldTag == newTag
            else -> {
                val a = cachedModified?.trim()?.takeIf { it.isNotEmpty() }
                val b = currentModified?.trim()?.takeIf { it.isNotEmpty() }
                a != null && b != null && a == b
            }
        }
        if (!same) return false
        return cachedBytes <= 0 || currentBytes <= 0 || cachedBytes == currentBytes
    }

    /** The ETag without a weak marker and surrounding blanks, null when absent. */
    private fun tag(e: String?): String? =
        e?.trim()?.removePrefix("W/")?.trim()?.takeIf { it.isNotEmpty() }
}

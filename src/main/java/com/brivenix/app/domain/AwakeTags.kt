/*
 * Combines keep-awake requests by key; set changes one key and returns the same combined state
 * that active reports.
 */
package com.brivenix.app.domain

/**
 * „Ébren-tartás" összesített állapota: több kulcs kérheti vagy engedheti el, és az állapot
 * aktív, ha legalább egy kulcs be van kapcsolva.
 */
class AwakeTags {
    /**
     * A set makes repeated on calls idempotent, so one off call clears a tag.
     */
    private val tags = LinkedHashSet<String>()

    /** Beállítja a `tag` állapotát; visszaadja, hogy van-e még aktív kulcs. */
    fun set(
        tag: String,
        on: Boolean,
    ): Boolean {
        if (on) tags.add(tag) else tags.remove(tag)
        return tags.isNotEmpty()
    }

    val active: Boolean get() = tags.isNotEmpty()

    /** Az aktív kulcsok nevei, a felvétel sorrendjében. */
    fun names(): List<String> = tags.toList()
}

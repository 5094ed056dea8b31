/*
 * Tracks whether the playlist held in memory (the shown primary list) still equals the parsed
 * cache on disk, so a refresh of an unchanged source can keep it instead of reading the cache
 * again. accept records the address and hidden-language set of a list just shown from that
 * cache; diskChanged (the cache of an address is rewritten or deleted) and displayChanged (the
 * shown list is replaced) end that record until the next accept.
 */
package com.brivenix.app.domain

class PlaylistResidentCache {
    /** Address of the list in memory that equals its disk cache, null when none does. */
    private var url: String? = null
    /** Hidden-language set that list was built with. */
    private var hidden: Set<String> = emptySet()

    /** The list of [url], built without [hidden], is now shown and equals its disk cache. */
    @Synchronized
    fun accept(url: String, hidden: Set<String>) {
        this.url = url.trim()
        this.hidden = hidden
    }

    /** The shown list was replaced; what is in memory no longer counts as the cache's copy. */
    @Synchronized
    fun displayChanged() {
        url = null
    }

    /** The disk cache of [u] changed; an in-memory copy of it is out of date. */
    @Synchronized
    fun diskChanged(u: String) {
        if (url == u.trim()) url = null
    }

    /**
     * Whether the list in memory can stand for [u] built without [hidden]: it was accepted for
     * that address and set, nothing replaced it since, and the caller found the source itself
     * unchanged ([sourceUnchanged]).
     */
    @Synchronized
    fun reusable(u: String, hidden: Set<String>, sourceUnchanged: Boolean): Boolean =
        sourceUnchanged && url != null && url == u.trim() && this.hidden == hidden
}

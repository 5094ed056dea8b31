/*
 * Pure rules for the user's channel lists: the JSON text they are stored as, the selection key of
 * a list, and the edits (create, rename, delete, add, remove, move). Every edit takes the current
 * lists and returns a new list of lists; the input is never changed.
 */
package com.brivenix.app.domain

import org.json.JSONArray
import org.json.JSONObject

object ChannelListLogic {
    /** Selection keys of channel lists start with this, followed by the list id. */
    const val KEY_PREFIX = "#LIST:"

    fun key(l: ChList): String = KEY_PREFIX + l.id

    /** The list id in a key made by [key]; null for any other key, such as "ALL" or "#FAV". */
    fun idOfKey(k: String): Int? = if (k.startsWith(KEY_PREFIX)) k.substring(KEY_PREFIX.length).toIntOrNull() else null

    /** Stored as [{"id":1,"name":"News","ids":["a","b"]}, ...]. */
    fun encode(lists: List<ChList>): String {
        val a = JSONArray()
        for (l in lists) {
            val ids = JSONArray()
            l.ids.forEach { ids.put(it) }
            a.put(JSONObject().put("id", l.id).put("name", l.name).put("ids", ids))
        }
        return a.toString()
    }

    /** Null, blank or unreadable text gives no lists; entries without an id are skipped. */
    fun decode(s: String?): List<ChList> {
        if (s.isNullOrBlank()) return emptyList()
        val a = runCatching { JSONArray(s) }.getOrNull() ?: return emptyList()
        val out = ArrayList<ChList>()
        for (i in 0 until a.length()) {
            val o = a.optJSONObject(i) ?: continue
            if (!o.has("id")) continue
            val ids = o.optJSONArray("ids")
            val chs = ArrayList<String>()
            if (ids != null) for (j in 0 until ids.length()) ids.optString(j, "").takeIf { it.isNotEmpty() }?.let { chs.add(it) }
            out.add(ChList(o.optInt("id"), o.optString("name", ""), chs))
        }
        return out
    }

    /** Appends a new list with the next free id (highest id + 1, or 1), holding first if given. */
    fun create(lists: List<ChList>, name: String, first: String? = null): List<ChList> {
        val id = (lists.maxOfOrNull { it.id } ?: 0) + 1
        return lists + ChList(id, name.trim(), listOfNotNull(first))
    }

    fun rename(lists: List<ChList>, id: Int, name: String): List<ChList> =
        lists.map { if (it.id == id) it.copy(name = name.trim()) else it }

    fun delete(lists: List<ChList>, id: Int): List<ChList> = lists.filter { it.id != id }

    /** Adds ch at the end of the list; a channel already in it stays where it is. */
    fun add(lists: List<ChList>, id: Int, ch: String): List<ChList> =
        lists.map { if (it.id == id && ch !in it.ids) it.copy(ids = it.ids + ch) else it }

    fun remove(lists: List<ChList>, id: Int, ch: String): List<ChList> =
        lists.map { if (it.id == id) it.copy(ids = it.ids.filter { c -> c != ch }) else it }

    /** Moves ch by delta places inside its list, stopping at either end. */
    fun move(lists: List<ChList>, id: Int, ch: String, delta: Int): List<ChList> = lists.map { l ->
        val from = l.ids.indexOf(ch)
        if (l.id != id || from < 0) return@map l
        val to = (from + delta).coerceIn(0, l.ids.size - 1)
        if (to == from) return@map l
        val ids = l.ids.toMutableList()
        ids.removeAt(from)
        ids.add(to, ch)
        l.copy(ids = ids)
    }

    /** The entries of byId for the list's channel ids, in list order; unknown ids are skipped. */
    fun <T> resolve(l: ChList, byId: Map<String, T>): List<T> = l.ids.mapNotNull { byId[it] }
}

/*
 * Keeps the title lists imported from the phone (ListImportApply) as playlist item ids, one list
 * per source service and status, in the active profile's prefs file novaiptv_imported. groups turns
 * them into browse categories such as "Letterboxd · Merkliste", in import order, with the items
 * of one kind that the current playlist still has.
 */
package com.brivenix.app.data

import android.content.Context
import android.content.SharedPreferences
import com.brivenix.app.Profiles
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.ListImportLogic
import org.json.JSONArray

object ImportedLists {
    private const val PREFS = "novaiptv_imported"
    private const val SOURCES = "sources"

    private fun prefs(c: Context): SharedPreferences = Profiles.sp(c, PREFS)

    private fun key(src: String, status: ListImportLogic.Status) = "list|$src|${status.name}"

    private fun strings(json: String?): List<String> = runCatching {
        val a = JSONArray(json ?: return emptyList())
        (0 until a.length()).map { a.getString(it) }
    }.getOrDefault(emptyList())

    /** The service a list file came from ("Letterboxd", "Trakt", "MyAnimeList"). */
    fun sourceOf(bytes: ByteArray): String = ListImportLogic.source(bytes)

    /** Replaces the ids of [src]'s [status] list; an empty list removes it. */
    fun set(c: Context, src: String, status: ListImportLogic.Status, ids: List<String>) {
        val p = prefs(c)
        val sources = strings(p.getString(SOURCES, null))
        val e = p.edit()
        if (ids.isEmpty()) e.remove(key(src, status)) else e.putString(key(src, status), JSONArray(ids).toString())
        if (src !in sources) e.putString(SOURCES, JSONArray(sources + src).toString())
        e.apply()
    }

    /** The ids stored for [src]'s [status] list. */
    fun ids(c: Context, src: String, status: ListImportLogic.Status): List<String> =
        strings(prefs(c).getString(key(src, status), null))

    /**
     * Category name to items of [kind], looked up in [byId]; lists with none of them are left
     * out.
     */
    fun groups(c: Context, kind: Kind, byId: Map<String, Item>): Map<String, List<Item>> {
        val out = LinkedHashMap<String, List<Item>>()
        for (src in strings(prefs(c).getString(SOURCES, null))) {
            for (status in ListImportLogic.Status.entries) {
                val items = ids(c, src, status).mapNotNull { byId[it] }.filter { it.kind == kind }
                if (items.isNotEmpty()) out["$src · ${status.label}"] = items
            }
        }
        return out
    }
}

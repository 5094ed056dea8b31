/*
 * Keeps an observable list of named channel lists and mirrors it to shared preferences as one
 * encoded string. Every change copies the current lists, passes the copy to a ChannelListLogic
 * function, then hands the result to set, which replaces the observable contents and writes the
 * new encoding.
 */
package com.brivenix.app

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.brivenix.app.domain.ChList
import com.brivenix.app.domain.ChannelListLogic

// Named channel lists, persisted in shared prefs "novaiptv_chlists" under key "l".
object ChannelLists {
    /**
     * Compose state list, so UI reading it recomposes whenever set replaces its contents.
     */
    val lists: SnapshotStateList<ChList> = mutableStateListOf()
    private var inited = false
    private fun prefs(c: Context): SharedPreferences = Profiles.sp(c, "novaiptv_chlists")
    fun init(c: Context) {
        // Decodes from prefs only once per process; later calls return at once. Only create calls
        // init itself; the other mutators work on whatever lists already holds.
        if (inited) return; inited = true
        lists.addAll(ChannelListLogic.decode(prefs(c).getString("l", null)))
    }
    private fun set(c: Context, l: List<ChList>) {
        // Memory is updated synchronously, while apply() writes prefs in the background.
        lists.clear(); lists.addAll(l); prefs(c).edit().putString("l", ChannelListLogic.encode(l)).apply()
    }
    /**
     * Null when the key maps to no id or no list has that id.
     */
    fun byKey(k: String) = ChannelListLogic.idOfKey(k)?.let { i -> lists.firstOrNull { it.id == i } }
    fun create(c: Context, name: String, first: String? = null): Int {
        // The returned id is whatever the last list in the result carries.
        init(c); val l = ChannelListLogic.create(lists.toList(), name, first); set(c, l); return l.last().id
    }
    fun rename(c: Context, id: Int, name: String) = set(c, ChannelListLogic.rename(lists.toList(), id, name))
    fun delete(c: Context, id: Int) = set(c, ChannelListLogic.delete(lists.toList(), id))
    fun add(c: Context, id: Int, ch: String) = set(c, ChannelListLogic.add(lists.toList(), id, ch))
    fun remove(c: Context, id: Int, ch: String) = set(c, ChannelListLogic.remove(lists.toList(), id, ch))
    fun move(c: Context, id: Int, ch: String, delta: Int) =
        set(c, ChannelListLogic.move(lists.toList(), id, ch, delta))
}

/*
 * Keeps a persistent record of failed stream URLs in SharedPreferences, mirrored in an in-memory
 * map keyed by the URL's hash. init loads the stored entries once. fail and ok update both the map
 * and the preferences, while isDead and filter only read the map. version, hide and count are
 * Compose state, so the UI recomposes when they change. The methods that write call init first, so
 * loading happens on first use.
 */
package com.brivenix.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.brivenix.app.domain.DeadLinkLogic
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind

/**
 * Persistente Liste fehlgeschlagener Stream-URLs (Schlüssel: url.hashCode),
 * begrenzt auf [MAX] Einträge; bei Überlauf fallen die ältesten heraus.
 */
object DeadLinks {
    /**
     * Once a new failure pushes the map past this size, the entries with the oldest last-failure
     * time are dropped until exactly MAX remain.
     */
    private const val MAX = 3000

    private fun prefs(c: Context) =
        c.applicationContext.getSharedPreferences("novaiptv_dead", Context.MODE_PRIVATE)

    // url.hashCode → (Fehlerzahl, Zeitpunkt des letzten Fehlers, permanent)
    private val map = HashMap<Int, Triple<Int, Long, Boolean>>()
    /**
     * Set before loading, so a repeated init returns at once.
     */
    @Volatile private var inited = false

    /** Re-Compose-Trigger nach Laden, Umschalten oder Löschen. */
    var version by mutableIntStateOf(0)
        private set

    /** Toggle „tote Links verstecken". */
    var hide by mutableStateOf(false)
        private set

    /** Anzahl gemerkt-toter Streams. */
    var count by mutableIntStateOf(0)
        private set

    @Synchronized
    fun init(c: Context) {
        if (inited) return
        inited = true
        val p = prefs(c)
        hide = p.getBoolean("_hide", false)
        for ((k, v) in p.all) {
            // Keys beginning with "_" (such as "_hide") hold settings, not URL entries.
            if (k.startsWith("_")) continue
            // Values that fail to decode and keys that are not integers are skipped without error.
            DeadLinkLogic.decode(v as? String)?.let { state ->
                k.toIntOrNull()?.let { map[it] = state }
            }
        }
        // Only entries that DeadLinkLogic.dead judges dead are counted, so a URL with recorded
        // failures need not add to count.
        count = map.values.count { DeadLinkLogic.dead(it.first, it.third) }
        version++
    }

    @Synchronized
    fun isDead(url: String): Boolean {
        if (url.isEmpty()) return false
        val e = map[url.hashCode()] ?: return false
        return DeadLinkLogic.dead(e.first, e.third)
    }

    @Synchronized
    fun fail(c: Context, url: String, permanent: Boolean) {
        init(c)
        val h = url.hashCode()
        val prev = map[h]
        // The failure count grows by one and the timestamp resets to now. permanent is sticky:
        // once true, later non-permanent failures keep it true.
        val entry = Triple((prev?.first ?: 0) + 1, System.currentTimeMillis(), permanent || prev?.third == true)
        map[h] = entry
        val ed = prefs(c).edit().putString(h.toString(), DeadLinkLogic.encode(entry.first, entry.second, entry.third))
        // Example: with 3000 entries stored and a new hash, the size is 3001, so the one entry
        // with the smallest timestamp is removed from both the map and the pending edit.
        if (map.size > MAX) { // älteste Einträge entfernen
            map.entries.sortedBy { it.value.second }.take(map.size - MAX).forEach { old ->
                map.remove(old.key)
                ed.remove(old.key.toString())
            }
        }
        // A single apply writes the new entry and any evictions together.
        ed.apply()
        count = map.values.count { DeadLinkLogic.dead(it.first, it.third) }
    }

    /** Erfolgreich abgespielt/geprüft → Fehlerhistorie löschen. */
    @Synchronized
    fun ok(c: Context, url: String) {
        init(c)
        // Preferences and count are only touched when an entry actually existed.
        if (map.remove(url.hashCode()) != null) {
            prefs(c).edit().remove(url.hashCode().toString()).apply()
            count = map.values.count { DeadLinkLogic.dead(it.first, it.third) }
        }
    }

    fun setHide(c: Context, v: Boolean) {
        init(c); hide = v; prefs(c).edit().putBoolean("_hide", v).apply(); version++
    }

    @Synchronized
    fun clear(c: Context) {
        // clear() wipes every preference, so the hide flag is written back to keep the setting.
        init(c); map.clear(); prefs(c).edit().clear().putBoolean("_hide", hide).apply(); count = 0; version++
    }

    /** tote Kandidaten entfernen */
    @Synchronized
    fun filter(list: List<Item>): List<Item> {
        if (map.isEmpty()) return list
        // Serien werden nie ausgefiltert
        return list.filter { it.kind == Kind.SERIES || !isDead(it.url) }
    }
}

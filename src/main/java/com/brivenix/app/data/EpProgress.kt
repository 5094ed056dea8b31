/*
 * Keeps per-series episode positions in a profile-scoped preference file, fronted by an in-memory
 * cache that load fills lazily. Public methods are synchronized on the object, so cache and
 * preference updates never interleave; put and mark change the cached map, then store rewrites
 * that series' whole entry and trims the oldest series.
 */
package com.brivenix.app.data

import android.content.Context
import android.content.SharedPreferences
import com.brivenix.app.Profiles
import com.brivenix.app.domain.ResumeLogic

/**
 * DİZİ BÖLÜM İLERLEMESİ. Her dizi tek SharedPref anahtarı; değer
 * "{epoch ms}|{ResumeLogic.encode çıktısı}". MAX_SERIES diziden fazlası olursa
 * zaman damgası en eski olanlar silinir.
 */
object EpProgress {
    private const val MAX_SERIES = 400
    private const val MARK_SECONDS = 60   // toplu işaretlemede konum = süre
    private val cache = HashMap<String, LinkedHashMap<Long, ResumeLogic.EpPos>>()

    private fun prefs(c: Context) = Profiles.sp(c, "novaiptv_eprog")

    @Synchronized fun of(c: Context, seriesId: String): Map<Long, ResumeLogic.EpPos> = LinkedHashMap(load(c, seriesId))

    private fun load(c: Context, id: String): LinkedHashMap<Long, ResumeLogic.EpPos> =
        cache.getOrPut(id) { ResumeLogic.decode(prefs(c).getString(id, null)?.substringAfter('|')) }

    @Synchronized fun put(c: Context, seriesId: String, season: Int, ep: Int, posMs: Long, durMs: Long) {
        if (durMs <= 0) return
        val m = load(c, seriesId)
        // Milliseconds become whole seconds, e.g. 90500/2700000 ms becomes 90/2700.
        val p = ResumeLogic.EpPos((posMs / 1000).toInt(), (durMs / 1000).toInt())
        val k = ResumeLogic.key(season, ep)
        val old = m[k]
        // A finished episode is never downgraded by a later unfinished report, such as a rewatch
        // stopped early.
        if (old != null && old.done && !p.done) return
        if (old == p) return
        m[k] = p
        store(c, seriesId, m)
    }

    @Synchronized fun mark(c: Context, seriesId: String, keys: Collection<Long>, seen: Boolean) {
        val m = load(c, seriesId)
        for (k in keys) if (seen) m[k] = ResumeLogic.EpPos(MARK_SECONDS, MARK_SECONDS) else m.remove(k)
        // Removing the last mark deletes the key instead of storing an empty map.
        if (m.isEmpty()) { cache.remove(seriesId); prefs(c).edit().remove(seriesId).apply() }
        else store(c, seriesId, m)
    }

    private fun store(c: Context, seriesId: String, m: Map<Long, ResumeLogic.EpPos>) {
        val sp = prefs(c)
        val ed = sp.edit().putString(seriesId, "${System.currentTimeMillis()}|${ResumeLogic.encode(m)}")
        // The count is read before this edit applies, so a new series added at 400 keys is trimmed
        // only on a later store. At 402 keys, the two oldest other series are evicted; a missing
        // or unparsable timestamp sorts as 0 and goes first.
        if (sp.all.size > MAX_SERIES) {
            sp.all.entries.filter { it.key != seriesId }
                .sortedBy { (it.value as? String)?.substringBefore('|')?.toLongOrNull() ?: 0L }
                .take(sp.all.size - MAX_SERIES)
                .forEach { ed.remove(it.key); cache.remove(it.key) }
        }
        ed.apply()
    }


    /** Bellekteki ve kayıtlı tüm bölüm ilerlemesini siler. */
    @Synchronized fun clear(c: Context) { cache.clear(); prefs(c).edit().clear().apply() }
}

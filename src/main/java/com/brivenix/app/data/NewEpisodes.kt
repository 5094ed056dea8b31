/*
 * Keeps, per profile, the new-episode notices for favourite series and a stored count per series
 * id, loading both from preferences on first use and writing them back after each change. check
 * passes the non-lazy favourites and the known counts to NewEpisodeLogic.detect, merges the
 * returned notices so each series has at most one, with the newest at the front, and drops notices
 * for series that were not scanned. dismiss removes a single notice. Both call init themselves, so
 * callers need not.
 */
package com.brivenix.app.data

import android.content.Context

import androidx.compose.runtime.mutableStateListOf

import com.brivenix.app.Profiles
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.NewEpisodeLogic
import com.brivenix.app.domain.XtreamLogic

/**
 * Favori dizilerin "yeni bölüm" bildirimleri. Bilinen sayılar ve bildirim listesi
 * profilin "novaiptv_newep" tercihlerinde satır satır saklanır.
 */
object NewEpisodes {
    /** Bildirim listesi (en yeni önde). */
    val list = mutableStateListOf<NewEpisodeLogic.Notice>()
    /** Seri id'si başına kayıtlı sayı ([NewEpisodeLogic.detect] sonucundan). */
    private val known = HashMap<String, Int>()
    /**
     * Set before parsing, so the preferences are read only once and every later init returns at
     * once.
     */
    private var inited = false

    private fun prefs(c: Context) = Profiles.sp(c, "novaiptv_newep")

    fun init(c: Context) {
        if (inited) return
        inited = true
        // An empty stored string splits into one empty line with no tab, which is skipped; a known
        // line whose count is not a number is skipped via return@forEach.
        val p = prefs(c)
        // "id\tcount" satırları
        (p.getString("known", "") ?: "").split("\n").forEach { ln ->
            ln.split("\t").takeIf { it.size == 2 }?.let { known[it[0]] = it[1].toIntOrNull() ?: return@forEach }
        }
        // bildirimler: "id\ttitle\tS\tE\tadded" satırları
        (p.getString("list", "") ?: "").split("\n").forEach { ln ->
            ln.split("\t").takeIf { it.size == 5 }?.let {
                // Lines without exactly five fields are skipped; a bad season or episode becomes 0
                // and a bad added value becomes 1.
                list.add(NewEpisodeLogic.Notice(it[0], it[1],
                    it[2].toIntOrNull() ?: 0, it[3].toIntOrNull() ?: 0, it[4].toIntOrNull() ?: 1))
            }
        }
    }

    private fun save(c: Context) {
        prefs(c).edit()
            .putString("known", known.entries.joinToString("\n") { "${it.key}\t${it.value}" })
            // title'daki \t ve \n boşluğa çevrilir — ayraç bozulmasın.
            .putString("list", list.joinToString("\n") {
                // Field order id, title, season, num, added must match the indices init reads.
                listOf(it.id, it.title.replace('\t', ' ').replace('\n', ' '),
                    it.season, it.num, it.added).joinToString("\t")
            }).apply()
    }

    /**
     * Tembel yüklenmeyen favori dizilerin bölümlerini [NewEpisodeLogic.detect] ile tarar;
     * yeni bildirimleri listenin başına ekler, aynı dizinin eski bildirimiyle birleştirir.
     */
    fun check(c: Context, favSeries0: List<Item>) {
        init(c)
        // Tembel (bölümleri henüz yüklenmemiş) diziler atlanır.
        val favSeries = favSeries0.filterNot { XtreamLogic.isLazy(it) }
        // Returning here saves nothing, so existing notices stay even if no favourites can be
        // scanned.
        if (favSeries.isEmpty()) return
        val shows = favSeries.map { s ->
            NewEpisodeLogic.Show(s.id, s.title,
                s.episodes.map { e -> e.season to e.num })
        }
        val r = NewEpisodeLogic.detect(known, shows)
        // Lazy favourites are not in this set, so their notices are also removed below.
        val mine = favSeries.map { it.id }.toSet()
        known.putAll(r.known)
        for (fresh in r.notices) {
            val old = list.firstOrNull { it.id == fresh.id }
            old?.let { list.remove(it) }
            // The old notice is removed first so each id appears only once; for example, old added
            // 2 and fresh added 3 give one notice at the front with added 5.
            list.add(0, if (old == null) fresh else fresh.copy(added = fresh.added + old.added))
        }
        // Taranan favoriler arasında olmayan dizilerin bildirimleri silinir.
        list.removeAll { it.id !in mine }
        save(c)
    }

    /** Verilen id'nin bildirimini kaldırır; bir şey silindiyse kaydeder. */
    fun dismiss(c: Context, id: String) {
        init(c)
        // removeAll is true only when something matched, so an unknown id causes no write.
        if (list.removeAll { it.id == id }) save(c)
    }

}

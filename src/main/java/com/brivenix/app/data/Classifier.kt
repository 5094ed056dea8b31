/*
 * Background genre recognition for the auto-genres: after the catalogue has settled, restart runs
 * one pass over its movies and series and gives each title its genre categories, the names
 * Genres uses. A title takes the genres of its metadata sheet when a metadata lookup is set and
 * finds one, otherwise the genres whose keywords stand in its provider group or its title. version
 * counts the published results and running tells whether a pass is under way; both are Compose
 * state, so screens recompose when they change. A new restart cancels the pass before it.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/** Erkennt im Hintergrund die Genres der Filme und Serien. */
object Classifier {
    /** Most movies and series one pass takes on; a bigger catalogue gets no auto-genres. */
    private const val LIMIT = 50_000
    /** Titles recognised between two published results. */
    private const val CHUNK = 500

    /** Changes each time new results are published. */
    var version by mutableIntStateOf(0)
        private set
    /** True while a pass runs. */
    var running by mutableStateOf(false)
        private set

    /**
     * Metadata lookup tried first for each title; it fills MetaRepo's cache, from which the
     * auto-genre categories are built. null leaves the keywords alone.
     */
    @Volatile var meta: (suspend (Context, Item) -> Meta?)? = MetaRepo::basic

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    @Volatile private var job: Job? = null
    /** Genre categories per title match key. */
    private val found = ConcurrentHashMap<String, List<String>>()

    /**
     * Keywords per category, matched at the start of a word in the lowercased group and title:
     * "doku" finds "Dokus", "action" finds "DE | Action Filme".
     */
    private val KEYWORDS = linkedMapOf(
        "Anime" to listOf("anime"),
        "Animation" to listOf("animation", "animiert", "zeichentrick", "cartoon"),
        "Action" to listOf("action"),
        "Abenteuer" to listOf("abenteuer", "adventure"),
        "Komödie" to listOf("komödie", "komoedie", "comedy", "comédie"),
        "Krimi" to listOf("krimi", "crime", "polizei"),
        "Dokumentation" to listOf("doku", "docu", "documental"),
        "Drama" to listOf("drama"),
        "Familie" to listOf("familie", "family"),
        "Fantasy" to listOf("fantasy", "märchen"),
        "Historie" to listOf("histor"),
        "Horror" to listOf("horror"),
        "Musik" to listOf("musik", "music", "konzert", "concert"),
        "Mystery" to listOf("mystery"),
        "Romantik" to listOf("romanti", "romance", "liebesfilm"),
        "Sci-Fi" to listOf("sci-fi", "scifi", "science fiction", "science-fiction"),
        "Thriller" to listOf("thriller"),
        "Krieg" to listOf("krieg"),
        "Western" to listOf("western"),
        "Kinder" to listOf("kinder", "kids"),
        "Reality" to listOf("reality"),
    )

    /** Everything but letters, digits and the hyphen of "Sci-Fi" separates words. */
    private val NON_WORD = Regex("[^\\p{L}\\p{N}-]+")

    /** Whether auto-genres apply to a catalogue of [n] movies and series. */
    fun supported(n: Int): Boolean = n <= LIMIT

    /** Genre categories found for [i]; empty when the pass has not reached it or found none. */
    fun genresOf(i: Item): List<String> = found[i.mk].orEmpty()

    /**
     * Cancels the running pass and starts a new one over the movies and series in [channels]. No
     * pass runs while the automatic genres are off or the catalogue is too big.
     */
    fun restart(ctx: Context, channels: List<Item>) {
        job?.cancel()
        val titles = channels.filter { it.kind == Kind.MOVIE || it.kind == Kind.SERIES }.distinctBy { it.mk }
        if (!AppSettings.novaiptvFilter || titles.isEmpty() || !supported(titles.size)) {
            job = null
            running = false
            return
        }
        val app = ctx.applicationContext
        running = true
        val mine = scope.launch(start = CoroutineStart.LAZY) {
            try {
                var n = 0
                for (i in titles) {
                    ensureActive()
                    found[i.mk] = recognise(app, i)
                    if (++n % CHUNK == 0) version++
                }
                version++
            } finally {
                // Only the latest pass clears the flag; a cancelled one leaves it to its successor.
                if (job === coroutineContext[Job]) running = false
            }
        }
        job = mine
        mine.start()
    }

    /** The metadata's categories when known, otherwise the keyword guess. */
    private suspend fun recognise(ctx: Context, i: Item): List<String> {
        val m = meta?.let { f -> runCatching { f(ctx, i) }.getOrNull() }
        m?.let { Genres.categoriesOf(it) }?.takeIf { it.isNotEmpty() }?.let { return it }
        return guess(i.group, i.title)
    }

    /** Categories whose keywords begin a word of [group] or [title]. */
    internal fun guess(group: String, title: String): List<String> {
        val text = " " + "$group $title ".lowercase().replace(NON_WORD, " ")
        return KEYWORDS.filter { (_, words) -> words.any { text.contains(" $it") } }.keys.toList()
    }
}

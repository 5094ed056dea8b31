/*
 * Resolves film and series metadata for catalogue items from TMDb search and detail calls, OMDb
 * ratings, or data served by the IPTV provider. A lookup checks the LRU memory map first, then the
 * slim index, then per-key JSON files under meta3 on disk, and only then the network. Results flow
 * back through memPut and save into every layer. basic finds a TMDb match; extended builds on it
 * with details, a trailer and ratings, and may re-search once when the match looks wrong. cached
 * and missed read only what loadIndex restored or later calls added, and saveIndex persists
 * whatever the dirty flag marks as changed.
 */
package com.brivenix.app.data

import android.content.Context
import android.os.SystemClock
import com.brivenix.app.domain.EpisodeLogic
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.MatchLogic
import com.brivenix.app.domain.MetadataMemoryCache
import com.brivenix.app.domain.MetadataRetryGate
import com.brivenix.app.domain.ProviderLogic
import com.brivenix.app.i18n.Lang
import com.brivenix.app.ui.common.DemoMode
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Métadonnées TMDb (recherche, fiches, saisons) enrichies par OMDb (notes IMDb/RT),
 * avec caches mémoire et disque.
 */
object MetaRepo {
    /**
     * Base for TMDb image URLs; metaOf appends a size segment and the poster or backdrop path,
     * e.g. w500 followed by the path from the result.
     */
    private const val IMG = "https://image.tmdb.org/t/p/"
    /** Version du matching ({@code MatchLogic.pick}) écrite avec chaque fiche sauvegardée. */
    private const val MATCH_V = 2
    /**
     * Shared HTTP client used by httpGet for every URL MetadataRemote does not handle.
     */
    private val client: OkHttpClient = Net.base
    /**
     * Applied to index entries in loadIndex and to per-key files in load, always compared against
     * wall-clock milliseconds.
     */
    private const val TTL = 30L * 24 * 3600 * 1000 // 30 jours
    /**
     * Upper bound for the full-sheet memory map; storing a 401st distinct key evicts the least
     * recently accessed one.
     */
    private const val FULL_CAP = 400
    /**
     * Access-ordered LinkedHashMap, so reads move an entry to the end and removeEldestEntry drops
     * the least recently used; the map is not thread-safe, hence every access goes through
     * synchronized(mem).
     */
    private val mem = object : LinkedHashMap<String, Meta>(64, .75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Meta>?): Boolean =
            size > FULL_CAP
    }
    /**
     * Slim copies of every sheet stored through memPut, keyed like mem; it survives trim and is
     * what saveIndex writes and loadIndex restores.
     */
    internal val slim = ConcurrentHashMap<String, Meta>()
    /** Clés sans métadonnées ; leur horodatage est dans missTs. */
    internal val misses: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Wall-clock write time for each slim entry, used by loadIndex to drop entries older than TTL.
     */
    internal val slimTs = ConcurrentHashMap<String, Long>()
    /**
     * Time each key joined misses; loadIndex applies the same TTL rule as for slimTs.
     */
    internal val missTs = ConcurrentHashMap<String, Long>()
    /**
     * Set by any change to slim or misses; saveIndex writes only when it is true.
     */
    @Volatile internal var dirty = false
    /**
     * Flipped to true by the first loadIndex call even when the file is absent or unreadable, so
     * the index is read at most once per process.
     */
    internal val indexLoaded = AtomicBoolean(false)
    internal val seasons = MetadataMemoryCache<String, List<EpMeta>>(24)
    /** Limite les requêtes TMDb simultanées passant par get(). */
    internal val gate = Semaphore(6)
    /**
     * Provider sheets keyed with the "P|" prefix, filled by providerMeta and read by cached as a
     * last resort.
     */
    private val provMem = MetadataMemoryCache<String, Meta>(400)
    /**
     * Time of the last failed provider fetch per "P|" key, checked by providerMeta.
     */
    private val provFail = MetadataMemoryCache<String, Long>(512)
    /** Tentatives OMDb, cadencées sur l'horloge monotone (elapsedRealtime). */
    private val omdbAttempts = MetadataRetryGate()
    /**
     * Parsed season lists per scope, TMDb id and UI language, kept in front of the tvs_ files on
     * disk.
     */
    private val tvSeasonMem = MetadataMemoryCache<String, List<EpisodeLogic.TmdbSeason>>(96)

    /** Fiche allégée gardée dans l'index : sans synopsis, bande-annonce ni id IMDb. */
    private fun slimOf(m: Meta): Meta = m.copy(overview = null, trailerKey = null, imdbId = null)

    /**
     * Goes through the lock because the access-ordered map reorders itself on reads too.
     */
    private fun memGet(k: String): Meta? = synchronized(mem) { mem[k] }

    /**
     * Every full sheet stored here also refreshes its slim copy and timestamp and marks the index
     * dirty, which keeps mem and slim consistent.
     */
    private fun memPut(k: String, m: Meta) {
        synchronized(mem) { mem[k] = m }
        slim[k] = slimOf(m)
        slimTs[k] = System.currentTimeMillis()
        dirty = true
    }

    /** Charge l'index allégé (fiches slim et absences) depuis le disque. */
    suspend fun loadIndex(c: Context) {
        withContext(Dispatchers.IO) {
            // Only the first caller proceeds; concurrent or later calls return without reading.
            if (!indexLoaded.compareAndSet(false, true)) return@withContext
            // Any read or parse error ends the load silently, keeping the entries read so far.
            try {
                val f = File(dir(c), "index")
                if (!f.exists()) return@withContext
                val now = System.currentTimeMillis()
                val idx = JSONObject(f.readText())
                idx.optJSONObject("slim")?.let { s ->
                    for (k in s.keys()) {
                        val e = s.getJSONObject(k)
                        val t = e.optLong("t")
                        // An entry with no "t" reads as 0, so now minus 0 exceeds TTL and it is
                        // skipped, as is one written 31 days ago.
                        if (now - t > TTL) continue
                        // Entries for which Meta.fromJson returns null are skipped without
                        // aborting the rest.
                        Meta.fromJson(e.getJSONObject("m"))?.let { slim[k] = it; slimTs[k] = t }
                    }
                }
                idx.optJSONObject("miss")?.let { ms ->
                    for (k in ms.keys()) {
                        val t = ms.optLong(k)
                        if (now - t > TTL) continue
                        misses.add(k); missTs[k] = t
                    }
                }
            } catch (_: Exception) {}
        }
    }

    /** Écrit l'index allégé sur disque s'il a changé. */
    suspend fun saveIndex(c: Context) {
        withContext(Dispatchers.IO) {
            // Cleared before serialising, so a memPut that lands during the write sets it again
            // and is saved next time; the catch restores it when the write fails.
            if (!dirty) return@withContext
            dirty = false
            try {
                val s = JSONObject()
                // A slim entry with no timestamp is written with 0, so the next loadIndex drops it
                // as expired.
                for ((k, m) in slim) s.put(k, JSONObject().put("m", m.toJson(MATCH_V)).put("t", slimTs[k] ?: 0L))
                val ms = JSONObject()
                for (k in misses) ms.put(k, missTs[k] ?: 0L)
                // The whole index is rewritten as one file named "index" with "slim" and "miss"
                // objects, the layout loadIndex reads.
                File(dir(c), "index").writeText(JSONObject().put("slim", s).put("miss", ms).toString())
            } catch (_: Exception) { dirty = true }
        }
    }

    /** TMDb est utilisable hors démo, via le relais distant ou une clé locale. */
    fun enabled(): Boolean {
        // Demo mode disables TMDb regardless of relay or key configuration.
        if (DemoMode.active) return false
        return MetadataRemote.tmdb || !Config.TMDB_KEY.isBlank()
    }

    internal fun omdbEnabled(): Boolean = MetadataRemote.omdb || !Config.OMDB_KEY.isBlank()

    /**
     * An item can show metadata when TMDb is on or when the provider supports it, the two paths
     * extended can take.
     */
    fun usable(i: Item): Boolean = enabled() || ProviderLogic.supports(i)

    /**
     * Métadonnées servies par le fournisseur IPTV, mises en cache mémoire et disque.
     */
    suspend fun providerMeta(ctx: Context, i: Item): Meta? {
        // Live channels never get provider sheets.
        if (i.kind == Kind.LIVE || !ProviderLogic.supports(i)) return null
        // The "P|" prefix keeps provider entries apart from TMDb entries, which use the plain key
        // in the same disk directory.
        val k = "P|${key(i)}"
        // A memory hit still passes through withOmdbTitle, which returns at once when ratings are
        // present or the retry gate declines.
        provMem.get(k)?.let { return withOmdbTitle(ctx, k, i, it) }
        // Échec récent : on ne retente pas avant 2 minutes.
        provFail.get(k)?.let { if (System.currentTimeMillis() - it < 120_000) return null }
        // A disk hit is promoted to memory before enrichment.
        load(ctx, k)?.let { provMem.set(k, it); return withOmdbTitle(ctx, k, i, it) }
        val fresh = ProviderInfo.fetch(ctx, i)
        if (fresh == null) {
            // Only failures are timed; a success is cached instead, so the two-minute wait applies
            // just to repeated failures.
            provFail.set(k, System.currentTimeMillis())
            return null
        }
        provMem.set(k, fresh)
        save(ctx, k, fresh)
        return withOmdbTitle(ctx, k, i, fresh)
    }

    /** Enrichit une fiche fournisseur via une recherche OMDb par titre (et année pour les films). */
    private suspend fun withOmdbTitle(ctx: Context, k: String, i: Item, m: Meta): Meta {
        // Skipped when OMDb is off, when the sheet already has either rating, or when the retry
        // gate refuses this "title|" key; the "id|" key used by withOmdbId is tracked separately.
        if (!omdbEnabled() || m.imdbRating != null || m.rtRating != null ||
            !omdbAttempts.begin("title|$k", SystemClock.elapsedRealtime())
        ) return m
        // Titre nettoyé par searchTitle puis encodé ; l'année ne sert que pour les films.
        val t = URLEncoder.encode(MatchLogic.searchTitle(i.title), "UTF-8")
        val year = m.year ?: i.year?.toString()
        // The year only narrows movie lookups and only when it has four characters, e.g. "2019"
        // gives "&y=2019", while a series or "19" adds nothing.
        val yPart = if (year?.length == 4 && i.kind == Kind.MOVIE) "&y=$year" else ""
        val typePart = if (i.kind == Kind.SERIES) "series" else "movie"
        val url = "https://www.omdbapi.com/?apikey=${Config.OMDB_KEY}&t=$t&type=$typePart$yPart"
        // Fetched with getNow, outside the gate semaphore that get applies.
        val raw = getNow(url)
        return try {
            if (raw == null) {
                omdbAttempts.complete("title|$k", SystemClock.elapsedRealtime(), false)
                return m
            }
            val o = JSONObject(raw)
            // Reported as completed whenever OMDb answered "True" or "False", so a definite
            // not-found counts as a finished attempt; no body or a parse error reports false.
            omdbAttempts.complete(
                "title|$k", SystemClock.elapsedRealtime(),
                o.optString("Response") in listOf("True", "False")
            )
            if (o.optString("Response") != "True") return m
            // Data-class equality decides whether anything changed; only a changed sheet replaces
            // the memory entry and is saved.
            omdbDetails(m, o).also { enriched ->
                if (enriched != m) { provMem.set(k, enriched); save(ctx, k, enriched) }
            }
        } catch (e: CancellationException) { throw e }
          catch (e: Exception) {
              omdbAttempts.complete("title|$k", SystemClock.elapsedRealtime(), false)
              m
          }
    }

    /** Complète la fiche avec une réponse OMDb sans écraser les champs déjà présents. */
    private fun omdbDetails(m: Meta, o: JSONObject): Meta {
        // The literal "N/A" is treated as no value here and likewise for Plot, Genre and the
        // Rotten Tomatoes value.
        val imdb = o.str("imdbRating")?.takeIf { it != "N/A" }
        // Takes the last Rotten Tomatoes entry of the Ratings array and keeps its Value string as
        // is.
        val rt = o.optJSONArray("Ratings")?.let { r ->
            (0 until r.length()).mapNotNull { r.optJSONObject(it) }
                .lastOrNull { it.optString("Source") == "Rotten Tomatoes" }
                ?.str("Value")?.takeIf { it != "N/A" }
        }
        // An id already on the sheet wins over OMDb's imdbID.
        val imdbId = m.imdbId ?: o.str("imdbID")
        // Text fields only fill gaps, e.g. Runtime "142 min" becomes 142 when runtime is null and
        // Genre "Drama, Crime" becomes two genres when none are set; ratings instead prefer the
        // OMDb value when one is present.
        return m.copy(
            overview = m.overview ?: o.str("Plot")?.takeIf { it != "N/A" },
            runtime = m.runtime ?: o.str("Runtime")?.substringBefore(' ')?.toIntOrNull()?.takeIf { it > 0 },
            genres = m.genres.ifEmpty {
                o.str("Genre")?.takeIf { it != "N/A" }?.split(", ") ?: emptyList()
            },
            imdbRating = imdb ?: m.imdbRating, rtRating = rt ?: m.rtRating, imdbId = imdbId
        )
    }

    /** Notes OMDb par identifiant IMDb. */
    private suspend fun withOmdbId(k: String, m: Meta): Meta {
        // Without an IMDb id there is nothing to look up.
        val id = m.imdbId ?: return m
        if (!omdbEnabled() || m.imdbRating != null || m.rtRating != null ||
            !omdbAttempts.begin("id|$k", SystemClock.elapsedRealtime())
        ) return m
        val raw = getNow("https://www.omdbapi.com/?apikey=${Config.OMDB_KEY}&i=$id&plot=full")
        return try {
            val o = raw?.let { JSONObject(it) }
            val reply = o?.optString("Response")
            omdbAttempts.complete(
                "id|$k", SystemClock.elapsedRealtime(),
                reply == "True" || reply == "False"
            )
            // reply can only be "True" when o was parsed, so o is non-null there.
            if (reply == "True") omdbDetails(m, o!!) else m
        } catch (e: CancellationException) { throw e }
          catch (e: Exception) {
              omdbAttempts.complete("id|$k", SystemClock.elapsedRealtime(), false)
              m
          }
    }
    /**
     * Every cache layer and disk file name derives from this key, so entries written under a
     * different cacheScope are not found.
     */
    private fun key(i: Item) = MetadataRemote.cacheScope + i.mk

    /** Vide les caches mémoire des métadonnées. */
    fun trim() {
        // Only memory caches are cleared; slim, misses, their timestamps, the OMDb retry state and
        // all disk files stay, so later lookups reload from disk.
        synchronized(mem) { mem.clear() }
        seasons.clear()
        provMem.clear()
        provFail.clear()
        tvSeasonMem.clear()
    }
    /**
     * Checks the full map, then the slim index; the provider sheet is consulted only when TMDb is
     * off or the key is a known miss, otherwise the result is null. No disk or network access
     * happens here.
     */
    fun cached(i: Item): Meta? = run { val k = key(i); memGet(k) ?: slim[k] ?: if (enabled() && k !in misses) null else provMem.get("P|$k") }
    /**
     * Reads the miss set that loadIndex and basic fill.
     */
    fun missed(i: Item): Boolean = key(i) in misses

    /**
     * Any exception, such as a bad URL or failed connection, and any non-2xx status become null,
     * so callers treat every failure alike.
     */
    internal fun httpGet(url: String): String? = try {
        // MetadataRemote sert lui-même les URL qu'il prend en charge.
        if (MetadataRemote.handles(url)) MetadataRemote.read(url)
        else client.newCall(Request.Builder().url(url).build()).execute().use { if (it.isSuccessful) it.body?.string() else null }
    } catch (e: Exception) { null }

    /**
     * Holds one of six gate permits for the whole request; used by TMDb search and fillCountry.
     */
    private suspend fun get(url: String): String? = withContext(Dispatchers.IO) {
        gate.withPermit { httpGet(url) }
    }

    /**
     * Same request without the gate, used for detail, season and OMDb calls.
     */
    internal suspend fun getNow(url: String): String? = withContext(Dispatchers.IO) { httpGet(url) }

    /**
     * Called before every disk access, creating the directory if needed.
     */
    internal fun dir(c: Context) = File(c.filesDir, "meta3").apply { mkdirs() }

    /** Écrit la fiche sur disque. */
    private suspend fun save(c: Context, k: String, m: Meta) = withContext(Dispatchers.IO) {
        // The file name is the key's hashCode in decimal and may be negative; write errors are
        // ignored, so a failed save only costs a later refetch.
        try { File(dir(c), k.hashCode().toString()).writeText(m.toJson(MATCH_V).toString()) } catch (_: Exception) {}
    }

    private suspend fun load(c: Context, k: String): Meta? = withContext(Dispatchers.IO) {
        try {
            val f = File(dir(c), k.hashCode().toString())
            if (!f.exists()) return@withContext null
            // Expiration au chargement : aucun scan disque périodique.
            if (System.currentTimeMillis() - f.lastModified() > TTL) { f.delete(); return@withContext null }
            val json = JSONObject(f.readText())
            // A file carrying a "norm" field yields null, as if absent, and is left in place.
            if (json.has("norm")) null else Meta.fromJson(json)
        } catch (e: Exception) { null }
    }

    /**
     * Level 1 lookup: just the TMDb id, poster, and genres (from the search result —
     * no detail call). Returns null when no candidate is picked, without caching a miss;
     * an empty search result is cached as a miss. Matches are cached.
     */
    suspend fun basic(ctx: Context, i: Item): Meta? {
        // No lookup when TMDb is off or the item is live.
        if (!enabled() || i.kind == Kind.LIVE) return null
        val k = key(i)
        // Memory hits return before the miss check, so a matched key is never reported as absent
        // here.
        memGet(k)?.let { return it }
        // Absence déjà connue : pas de lecture disque.
        if (k in misses) return null
        load(ctx, k)?.let {
            // Absence persistée (-1) : ajoutée aux misses, pas promue en mémoire.
            if (it.tmdbId == -1) { misses.add(k); missTs[k] = System.currentTimeMillis(); dirty = true; return null }
            memPut(k, it)
            return it
        }
        val isTv = i.kind == Kind.SERIES
        val arr = search(i, isTv) ?: return null // network failure: do NOT cache a miss
        return try {
            if (arr.length() == 0) {
                // Seul cas où une absence est enregistrée (TMDb sans résultat).
                misses.add(k); missTs[k] = System.currentTimeMillis(); dirty = true
                save(ctx, k, Meta(-1, isTv, null, null, null, null, null)); null
            } else {
                val cands = candidates(arr, isTv)
                // The release year is passed only for movies; when MatchLogic.pick returns null,
                // nothing is cached or recorded as a miss, so the next call searches again.
                val chosen = MatchLogic.pick(i.title, if (isTv) null else i.year, cands)
                if (chosen == null) null else {
                    // candidates keeps the order of arr, so the chosen candidate's index addresses
                    // its source JSON object.
                    val o = arr.getJSONObject(cands.indexOf(chosen))
                    metaOf(o, isTv).also { memPut(k, it); save(ctx, k, it) }
                }
            }
        } catch (e: Exception) { null }
    }

    /** Searches TMDb for the title; returns the results array or null on network/parse failure. */
    private suspend fun search(i: Item, isTv: Boolean): JSONArray? {
        // searchTitle nettoie le titre du fournisseur avant la recherche.
        val q = URLEncoder.encode(MatchLogic.searchTitle(i.title), "UTF-8")
        // The year filter applies to movie searches only.
        val y = if (!isTv && i.year != null) "&year=${i.year}" else ""
        val url = "https://api.themoviedb.org/3/search/" +
            (if (isTv) "tv" else "movie") + "?api_key=${Config.TMDB_KEY}&language=${Lang.tmdb()}&query=$q$y"
        // Goes through the gate; null on network failure, which basic treats as not a miss.
        val body = get(url) ?: return null
        return try { JSONObject(body).getJSONArray("results") } catch (e: Exception) { null }
    }

    private fun candidates(r: JSONArray, isTv: Boolean): List<MatchLogic.Candidate> {
        val out = ArrayList<MatchLogic.Candidate>()
        for (j in 0 until r.length()) {
            val o = r.getJSONObject(j)
            // TV results use name, original_name and first_air_date, movies title, original_title
            // and release_date; a date like "2019-05-03" becomes year "2019", and a missing id or
            // vote count reads as 0.
            out += MatchLogic.Candidate(
                id = o.optInt("id"),
                name = o.str(if (isTv) "name" else "title"),
                original = o.str(if (isTv) "original_name" else "original_title"),
                year = o.str(if (isTv) "first_air_date" else "release_date")?.take(4),
                votes = o.optInt("vote_count")
            )
        }
        return out
    }

    private fun metaOf(o: JSONObject, isTv: Boolean): Meta {
        val ids = ArrayList<Int>()
        o.optJSONArray("genre_ids")?.let { for (k in 0 until it.length()) ids.add(it.getInt(k)) }
        val countries = ArrayList<String>()
        // Les résultats TV portent origin_country ; les films seulement original_language à ce niveau.
        if (isTv) o.optJSONArray("origin_country")?.let { for (k in 0 until it.length()) countries.add(it.getString(k)) }
        // The poster uses size w500 and the backdrop w1280; a vote average of 0 becomes null;
        // getInt("id") throws when id is missing, which both callers catch.
        return Meta(
            tmdbId = o.getInt("id"),
            isTv = isTv,
            poster = o.str("poster_path")?.let { "${IMG}w500$it" },
            backdrop = o.str("backdrop_path")?.let { "${IMG}w1280$it" },
            overview = o.str("overview"),
            rating = o.dbl("vote_average")?.takeIf { it > 0.0 },
            year = o.str(if (isTv) "first_air_date" else "release_date")?.take(4),
            genreIds = ids, lang = o.str("original_language"),
            votes = o.optInt("vote_count"),
            countries = countries,
            uiLang = Lang.code() // écrit la langue dès le premier save
        )
    }

    /** Second-chance re-search excluding the rejected candidate, when the first pick fails the sanity check. */
    private suspend fun rematch(ctx: Context, i: Item, exclude: Int): Meta? {
        val isTv = i.kind == Kind.SERIES
        val r = search(i, isTv) ?: return null
        return try {
            // The rejected id is removed and only candidates whose name or original title
            // MatchLogic.sameTitle accepts remain.
            val cands = candidates(r, isTv).filter { it.id != exclude && MatchLogic.sameTitle(i.title, it.name, it.original) }
            val year = if (!isTv) i.year?.toString() else null
            // For movies, candidates from the item's year are preferred when any exist: with year
            // 2010, a 2010 candidate of 120 votes beats a 2012 one of 900 votes, while without a
            // year match the 900-vote one wins.
            val scoped = cands.filter { year != null && it.year == year }.ifEmpty { cands }
            val best = scoped.maxByOrNull { it.votes } ?: return null
            // The index is found in a fresh unfiltered list, because filtering shifted positions
            // away from those of the JSON array.
            val idx = candidates(r, isTv).indexOfFirst { it.id == best.id }
            // Overwrites the first pick under the same key in memory, slim and disk, so the
            // recursive extended call finds it through basic.
            metaOf(r.getJSONObject(idx), isTv).also { memPut(key(i), it); save(ctx, key(i), it) }
        } catch (e: Exception) { null }
    }

    /**
     * Fills the production (movies) or origin (TV) countries of an already matched item.
     */
    suspend fun fillCountry(ctx: Context, i: Item) {
        val k = key(i)
        // Works only from cache; an uncached item is skipped rather than searched.
        val m = memGet(k) ?: load(ctx, k) ?: return
        // Rules out unmatched sheets, including the -1 miss marker.
        if (m.tmdbId <= 0) return
        // Countries are already known: promote to SlimMeta, no fetch.
        if (m.countries.isNotEmpty()) {
            // The full sheet already has countries but the slim copy may not, so only the slim
            // index is updated.
            if (slim[k]?.countries.isNullOrEmpty()) { slim[k] = slimOf(m); dirty = true }
            return
        }
        val type = if (m.isTv) "tv" else "movie"
        // The details call has no language parameter; a failure leaves the cache unchanged.
        val body = get("https://api.themoviedb.org/3/$type/${m.tmdbId}?api_key=${Config.TMDB_KEY}") ?: return
        try {
            val o = JSONObject(body)
            val cs = ArrayList<String>()
            // TV takes origin_country codes, movies the iso_3166_1 code of each
            // production_countries entry.
            if (m.isTv) o.optJSONArray("origin_country")?.let { for (j in 0 until it.length()) cs.add(it.getString(j)) }
            else o.optJSONArray("production_countries")?.let { for (j in 0 until it.length()) cs.add(it.getJSONObject(j).getString("iso_3166_1")) }
            // "--" stands in for no countries so the list is non-empty, and later calls take the
            // early return instead of fetching again.
            val upd = m.copy(countries = cs.ifEmpty { listOf("--") })
            memPut(k, upd); save(ctx, k, upd)
        } catch (e: Exception) { /* keep existing cache */ }
    }

    // -------------------------------------------------------------------------
    // Extended sheet
    // -------------------------------------------------------------------------

    /** Fiche détaillée : détails TMDb, bande-annonce et notes OMDb. */
    suspend fun extended(ctx: Context, i: Item, rematched: Boolean = false): Meta? {
        // Without TMDb the provider sheet is the only source.
        if (!enabled()) return providerMeta(ctx, i)
        // No TMDb match also falls back to the provider.
        val base = basic(ctx, i) ?: return providerMeta(ctx, i)
        // Already fully fetched in the CURRENT UI language?
        if (base.extended && base.uiLang == Lang.code() && base.checked) {
            // Fast path: only missing OMDb ratings are fetched, and the sheet is stored again only
            // if they changed it.
            val rated = withOmdbId(key(i), base)
            if (rated != base) { memPut(key(i), rated); save(ctx, key(i), rated) }
            return rated
        }
        // Marks the sheet extended, adds OMDb ratings by IMDb id and stores the result in memory,
        // the slim index and disk.
        suspend fun fin(m: Meta): Meta = m.copy(extended = true).let { e ->
            withOmdbId(key(i), e).also { memPut(key(i), it); save(ctx, key(i), it) }
        }
        val type = if (base.isTv) "tv" else "movie"
        val videoLangs = Lang.code() + ",en,null"
        // append_to_response : external_ids et vidéos en un seul appel.
        val body = getNow(
            "https://api.themoviedb.org/3/$type/${base.tmdbId}?api_key=${Config.TMDB_KEY}" +
                "&language=${Lang.tmdb()}&append_to_response=external_ids,videos" +
                "&include_video_language=$videoLangs"
        ) ?: return base
        // A failed request has already returned base unextended, so the next call retries;
        // unparsable JSON instead goes through fin and is marked extended.
        val o = try { JSONObject(body) } catch (e: Exception) { return fin(base) }
        // Vérifie que la fiche correspond au titre (et au nombre de saisons) ;
        // au plus une re-recherche (rematched), donc pas de boucle.
        if (!rematched) try {
            // Highest season number among the item's episodes, 0 when there are none.
            val maxEpSeason = i.episodes.maxOfOrNull { it.season } ?: 0
            val titleOk = MatchLogic.sameTitle(
                i.title,
                o.str(if (base.isTv) "name" else "title"),
                o.str(if (base.isTv) "original_name" else "original_title")
            )
            // Seasons are checked only for series, comparing against TMDb's number_of_seasons
            // through MatchLogic.seasonsFit.
            val seasonOk = !base.isTv || MatchLogic.seasonsFit(maxEpSeason, o.optInt("number_of_seasons"))
            if (!titleOk || !seasonOk) {
                val redo = rematch(ctx, i, base.tmdbId)
                // Recurses only when rematch found a different id, and basic then returns the new
                // match from memory; if rematch fails or finds the same id, the original details
                // are used.
                if (redo != null && redo.tmdbId != base.tmdbId) return extended(ctx, i, rematched = true)
            }
        } catch (e: Exception) { return fin(base) }
        val full = try {
            val genres = mutableListOf<String>()
            o.optJSONArray("genres")?.let { for (j in 0 until it.length()) genres.add(it.getJSONObject(j).getString("name")) }
            // Movies use runtime when positive; series use the first episode_run_time value.
            val runtime = if (!base.isTv) o.optInt("runtime").takeIf { it > 0 }
                else o.optJSONArray("episode_run_time")?.takeIf { it.length() > 0 }?.getInt(0)
            // Movies carry imdb_id at the top level, series inside external_ids.
            val imdb = if (!base.isTv) o.str("imdb_id") else o.optJSONObject("external_ids")?.str("imdb_id")
            val vids = o.optJSONObject("videos")?.optJSONArray("results")
            var trailer: String? = null
            // The first YouTube video of type Trailer wins and only its key is stored.
            if (vids != null) for (j in 0 until vids.length()) {
                val v = vids.getJSONObject(j)
                if (v.optString("site") == "YouTube" && v.optString("type") == "Trailer") {
                    trailer = v.optString("key"); break
                }
            }
            // Description : langue de l'UI d'abord, puis anglais, puis l'ancienne
            // description si elle est dans la langue de l'UI.
            var overview = o.str("overview")?.takeIf { it.isNotBlank() }
            // The extra English request happens only when the UI language is not English; errors
            // there leave overview null.
            if (overview == null && Lang.code() != "en") getNow(
                "https://api.themoviedb.org/3/$type/${base.tmdbId}?api_key=${Config.TMDB_KEY}&language=en-US"
            )?.let { ov -> overview = runCatching { JSONObject(ov).str("overview") }.getOrNull()?.takeIf { it.isNotBlank() } }
            // An older overview is reused only if it was stored in the current UI language.
            overview = overview ?: base.overview.takeIf { base.uiLang == Lang.code() }
            // checked and uiLang mark the sheet as complete for this language, the fast-path
            // condition above.
            base.copy(overview = overview, genres = genres, runtime = runtime,
                imdbId = imdb, trailerKey = trailer, checked = true, uiLang = Lang.code())
        } catch (e: Exception) { base }
        // A parsing error keeps base, which fin still marks extended.
        return fin(full)
    }

    // -------------------------------------------------------------------------
    // TV seasons + season episode metadata
    // -------------------------------------------------------------------------

    suspend fun tvSeasons(ctx: Context, tmdbId: Int): List<EpisodeLogic.TmdbSeason> {
        // Unmatched ids, including the -1 miss marker, and disabled TMDb yield an empty list.
        if (tmdbId <= 0 || !enabled()) return emptyList()
        // The key includes the UI language because the request is made in that language.
        val k = MetadataRemote.cacheScope + "$tmdbId|${Lang.code()}"
        tvSeasonMem.get(k)?.let { return it }
        // Seules les réponses validées par le parseur sont écrites sur disque.
        val cached = File(dir(ctx), "tvs_${k.hashCode()}")
        // A disk file older than 72 h, or one that fails to read or parses to no seasons, is
        // ignored and the network is tried.
        val fromDisk = readCachedTvSeasons(cached) { parseTvSeasons(it).takeIf { s -> s.isNotEmpty() } }
        if (fromDisk != null) { tvSeasonMem.set(k, fromDisk); return fromDisk }
        val body = getNow(
            "https://api.themoviedb.org/3/tv/$tmdbId?api_key=${Config.TMDB_KEY}&language=${Lang.tmdb()}"
        ) ?: return emptyList()
        val parsed = runCatching { parseTvSeasons(body) }.getOrDefault(emptyList())
        // Empty or unparsable responses are neither cached nor written, so the next call asks
        // again.
        if (parsed.isEmpty()) return parsed
        tvSeasonMem.set(k, parsed)
        // The raw body is written and parsed again on the next cold read; write failures are
        // ignored.
        writeTvSeasonsFile(cached, body)
        return parsed
    }

    private fun parseTvSeasons(body: String): List<EpisodeLogic.TmdbSeason> {
        val list = mutableListOf<EpisodeLogic.TmdbSeason>()
        // Missing fields read as 0 for numbers and null for the name; a body without "seasons"
        // gives an empty list, and invalid JSON throws to the caller's runCatching.
        JSONObject(body).optJSONArray("seasons")?.let { a ->
            for (j in 0 until a.length()) a.getJSONObject(j).let { s ->
                list.add(EpisodeLogic.TmdbSeason(
                    s.optInt("season_number"),
                    s.optInt("episode_count"),
                    s.str("name")
                ))
            }
        }
        return list
    }

    suspend fun season(tmdbId: Int, season: Int, imdbId: String?): List<EpMeta> = withContext(Dispatchers.Default) {
        seasonEpisodes(tmdbId, season, imdbId)
    }
}

/*
 * Downloads an Xtream Codes provider's account, categories, streams and series episodes with
 * OkHttp and parses the large answers piece by piece with JsonReader. The write path checks the
 * account, writes a header, and starts movies and series on a two-thread pool, each spooled to a
 * temp file. Live channels are written straight to the output meanwhile, then both spools are
 * copied in, movies first. Category lists are cached per action in a concurrent map because worker
 * threads fill it while the caller reads it later. The check and onTempBytes hooks also fire on
 * those worker threads.
 */
package com.brivenix.app.data

import android.util.JsonReader
import android.util.JsonToken
import com.brivenix.app.domain.EpTitles
import com.brivenix.app.domain.Episode
import com.brivenix.app.domain.PlaylistError
import com.brivenix.app.domain.PlaylistLogic
import com.brivenix.app.domain.ProviderAccountInfo
import com.brivenix.app.domain.XtreamLogic
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.IOException
import java.io.Writer
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicLong
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import kotlin.text.Charsets.UTF_8

/**
 * The Xtream Codes network flow — account check, episode lookup and the streaming catalogue
 * [write]. The URL/entry helpers live in [XtreamLogic].
 */
class XtreamApi(private val client: OkHttpClient, private val ua: String) {

    /** Reports the current loading phase. */
    var onPhase: (String) -> Unit = {}
    /** Cooperative-cancellation hook, called every 1000 streamed items and after each layer. */
    var check: () -> Unit = {}
    /** Reports changes of the temporary spool size in bytes (negative when released). */
    var onTempBytes: (Long) -> Unit = {}

    /** Category names per category action, in provider order. */
    private val categoryNames = ConcurrentHashMap<String, List<String>>()

    /** category_name → provider index, across movie, series and live lists (first seen wins). */
    fun fetchedCategoryOrder(): Map<String, Int> {
        // Insertion order follows vod, then series, then live; putIfAbsent keeps the first index,
        // so "Drama" at 3 in movies and 0 in series maps to 3.
        val out = LinkedHashMap<String, Int>()
        for (a in listOf("get_vod_categories", "get_series_categories", "get_live_categories")) {
            // An action never fetched, or whose fetch failed, has no entry and adds nothing;
            // indexes count blank slots too.
            categoryNames[a]?.forEachIndexed { i, n -> if (n.isNotBlank()) out.putIfAbsent(n, i) }
        }
        return out
    }

    /**
     * Every request, including episode lookups, carries the configured User-Agent.
     */
    private fun req(url: String) = Request.Builder().url(url).header("User-Agent", ua).build()

    /** Fetches a small `player_api.php` answer; HTTP errors throw a [PlaylistError], IO failures propagate. */
    private fun text(url: String): String = client.newCall(req(url)).execute().use { resp ->
        if (!resp.isSuccessful) throw PlaylistError(PlaylistLogic.httpError(resp.code))
        // A missing body becomes "", which every caller's JSON parse then rejects like any other
        // bad answer.
        resp.body?.string().orEmpty()
    }

    /** Checks the account without downloading a catalogue. */
    fun verify(a: XtreamLogic.Acct) {
        val raw = text(XtreamLogic.api(a))
        // Any parse failure, including an answer that is not an object, ends in the same
        // PlaylistError.
        val info = runCatching { JSONObject(raw) }.getOrNull()
            ?: throw PlaylistError("Die Schnittstelle des Anbieters antwortet nicht wie erwartet.")
        val user = info.optJSONObject("user_info")
        // Rejection happens only when authOk returns false.
        if (XtreamLogic.authOk(user?.opt("auth")?.toString(), user?.optString("status")) == false)
            throw PlaylistError("Zugang abgelehnt. Benutzername, Passwort oder Abo prüfen.")
        // The raw text is parsed again here, so the callback sees every field, not just user_info.
        onAccountVerified(ProviderAccountInfo.parse(raw))
    }

    /** Called with the provider's account info once [verify] accepted the account. */
    internal var onAccountVerified: (ProviderAccountInfo) -> Unit = {}

    private fun categories(a: XtreamLogic.Acct, action: String): Map<String, String> {
        val out = HashMap<String, String>()
        // runCatching also swallows HTTP and IO failures, so a failed fetch gives an empty map and
        // leaves the cached names for this action untouched.
        val arr = runCatching { JSONArray(text(XtreamLogic.api(a, action))) }.getOrNull() ?: return out
        // One slot per array entry, with blanks kept as "", so list positions match the provider's
        // positions.
        categoryNames[action] = List(arr.length()) { arr.optJSONObject(it)?.optString("category_name")?.trim().orEmpty() }
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val id = o.opt("category_id")?.toString()?.trim().orEmpty()
            val name = o.optString("category_name").trim()
            // Numeric ids become text, so 12 turns into "12"; entries lacking id or name are
            // dropped and a repeated id keeps the last name.
            if (id.isNotEmpty() && name.isNotEmpty()) out[id] = name
        }
        return out
    }

    /**
     * Reads one JSON object of the flow into a flat string map, tolerating the variants providers
     * emit (nulls, nested objects, values as arrays).
     */
    private fun flat(r: JsonReader): Map<String, String> {
        val m = HashMap<String, String>(24)
        r.beginObject()
        while (r.hasNext()) {
            val k = r.nextName()
            when (r.peek()) {
                // nextString returns a number's literal text, so a value written as 5.0 stays
                // "5.0".
                JsonToken.STRING, JsonToken.NUMBER -> m[k] = r.nextString()
                JsonToken.BOOLEAN -> m[k] = r.nextBoolean().toString()
                JsonToken.BEGIN_ARRAY -> {
                    // "category_id":["2019"] — take the first plain entry, never crash.
                    r.beginArray(); var first: String? = null
                    while (r.hasNext())
                        if (first == null && (r.peek() == JsonToken.STRING || r.peek() == JsonToken.NUMBER)) first = r.nextString()
                        else r.skipValue()
                    r.endArray()
                    // An empty or all-nested array adds nothing, and an earlier plain value for
                    // the same key is not overwritten.
                    if (first != null && !m.containsKey(k)) m[k] = first
                }
                else -> r.skipValue()  // nulls and nested objects contribute no key/value.
            }
        }
        r.endObject()
        // Fall back to "category_ids" when "category_id" is missing or blank.
        if (m["category_id"].isNullOrBlank()) m["category_ids"]?.let { m["category_id"] = it }
        return m
    }

    /** Streams a top-level JSON array of objects, mapping each one — never holding the array in RAM.
     *  Skips non-object entries instead of crashing on a shape we don't expect. */
    private fun stream(url: String, each: (Map<String, String>) -> Unit) {
        client.newCall(req(url)).execute().use { resp ->
            if (!resp.isSuccessful) throw PlaylistError(PlaylistLogic.httpError(resp.code))
            // No body means no entries, and no error.
            val body = resp.body ?: return
            JsonReader(body.charStream()).use { r ->
                r.isLenient = true
                // Parsing is lenient; a top-level value that is not an array, such as an error
                // object, yields zero entries.
                if (r.peek() != JsonToken.BEGIN_ARRAY) return
                r.beginArray()
                var n = 0
                while (r.hasNext()) {
                    if (r.peek() == JsonToken.BEGIN_OBJECT) each(flat(r)) else r.skipValue()
                    // Skipped entries count too; if check throws, the exception leaves through
                    // use, which closes the response.
                    if (++n % 1000 == 0) check()   // cancellation check
                }
                r.endArray()
            }
        }
    }

    /** Fetches get_series_info and streams its `episodes` node to [sink]. An IO failure is retried
     *  once; [reset] discards whatever a failed attempt already sank. Returns whether the answer
     *  parsed at all. */
    private fun walkEpisodes(
        a: XtreamLogic.Acct, seriesId: String,
        sink: (Map<String, String>, Int?) -> Unit, reset: () -> Unit,
    ): Boolean {
        // At most two tries, and only an IOException leads to a second. A non-2xx answer, a
        // missing body or any other exception returns false at once.
        repeat(2) { attempt ->
            try {
                // return@use only leaves the use block; this outer return hands its Boolean back
                // to the caller.
                return client.newCall(req(XtreamLogic.api(a, "get_series_info", "&series_id=$seriesId")))
                    .execute().use { resp ->
                        if (!resp.isSuccessful) return@use false
                        val body = resp.body ?: return@use false
                        JsonReader(body.charStream()).use { r ->
                            r.isLenient = true
                            if (r.peek() != JsonToken.BEGIN_OBJECT) return@use false
                            r.beginObject()
                            while (r.hasNext()) {
                                // Only "episodes" is read; every other top-level key, whatever its
                                // shape, is skipped whole.
                                if (r.nextName() != "episodes") { r.skipValue(); continue }
                                when (r.peek()) {
                                    JsonToken.BEGIN_ARRAY -> epList(r, null, sink)
                                    JsonToken.BEGIN_OBJECT -> {                     // "episodes":{"1":[ … ]}
                                        r.beginObject()
                                        // Season keys are trimmed, and a key that is not a number
                                        // tags its episodes with a null season.
                                        while (r.hasNext()) epList(r, r.nextName().trim().toIntOrNull(), sink)
                                        r.endObject()
                                    }
                                    else -> r.skipValue()
                                }
                            }
                            r.endObject()
                            true
                        }
                    }
            } catch (e: IOException) {      // retried below
            } catch (e: Exception) { return false }
            // Reached only after an IOException, so the sink is emptied before the second try or
            // before reporting failure.
            reset()
            if (attempt == 1) return false
        }
        // Needed by the compiler; every path through the second attempt already returns.
        return false
    }

    /** Streams an episode array (possibly nested) to [sink], tagging each entry with [season]. */
    private fun epList(jr: JsonReader, season: Int?, sink: (Map<String, String>, Int?) -> Unit) {
        // A season value that is null or an object is skipped instead of being read as a list.
        if (jr.peek() != JsonToken.BEGIN_ARRAY) {
            jr.skipValue()
            return
        }
        jr.beginArray()
        while (jr.hasNext()) {
            when (jr.peek()) {
                // Nested arrays recurse and keep the enclosing season.
                JsonToken.BEGIN_ARRAY -> epList(jr, season, sink)
                JsonToken.BEGIN_OBJECT -> sink(flat(jr), season)
                else -> jr.skipValue()
            }
        }
        jr.endArray()
    }

    /** One `get_series_info` fetch turned into episode lines. A failed fetch contributes nothing. */
    private fun episodes(a: XtreamLogic.Acct, s: XtreamLogic.Series): String {
        val sb = StringBuilder()
        // Each accepted entry adds one line; reset truncates the builder, and a failed walk gives
        // "" even if lines were built.
        return if (walkEpisodes(a, s.id, { f, fb -> XtreamLogic.episodeEntry(a, s, f, fb)?.let { sb.append(it).append('\n') } }, { sb.setLength(0) })) sb.toString()
        else ""
    }

    /** Every episode a series has — season, number, title and playable URL, sorted by season and
     *  number — or null when the fetch didn't complete. */
    fun episodeList(a: XtreamLogic.Acct, seriesId: String): List<Episode>? {
        // Duplicates are keyed by season and number packed into one Long, so season 2, episode 5
        // gives 2 shl 32 or 5 = 8589934597.
        val seen = HashSet<Long>()
        var out = ArrayList<Episode>()
        return if (walkEpisodes(a, seriesId, { f, fb ->
                XtreamLogic.episodeParts(a, f, fb)?.let { (s, n, url) ->
                    if (seen.add(s.toLong() shl 32 or n.toLong()))
                        // Only the first entry per key is kept; the title comes from the number
                        // alone.
                        out.add(Episode(s, n, EpTitles.of(n), url, emptyList(), null))
                }
            }, { seen.clear(); out = ArrayList() })) {
            // Ordered by season, then number, whatever order the provider sent.
            out.sortWith(compareBy({ it.season }, { it.num }))
            out
        } else null
    }

    /** A small `player_api.php` answer such as get_vod_info or get_series_info, as text. */
    fun info(url: String): String = text(url)

    /** Streams get_series, handing every entry's flat fields to [each]. */
    fun eachSeries(a: XtreamLogic.Acct, each: (Map<String, String>) -> Unit) =
        stream(XtreamLogic.api(a, "get_series"), each)

    /** Writes every movie line to [w]; returns the count. */
    private fun writeMovies(a: XtreamLogic.Acct, w: Writer): Int {
        var n = 0
        val mCat = categories(a, "get_vod_categories")
        // Only entries that movieEntry accepts are written and counted.
        stream(XtreamLogic.api(a, "get_vod_streams")) { f ->
            XtreamLogic.movieEntry(a, f, mCat)?.let { w.write(it); w.write("\n"); n++ }
        }
        // Also runs after a catalogue of fewer than 1000 entries, which stream never checks.
        check()
        return n
    }

    /** Writes every series entry to [w]; returns the count. */
    private fun writeSeries(a: XtreamLogic.Acct, w: Writer): Int {
        val sCat = categories(a, "get_series_categories")
        val shows = ArrayList<XtreamLogic.Series>()
        // Series are collected in memory first, so the spool stays empty until the whole list has
        // streamed.
        stream(XtreamLogic.api(a, "get_series")) { f -> XtreamLogic.seriesOf(f, sCat)?.let { shows.add(it) } }
        shows.forEach { w.write(XtreamLogic.lazyEntry(a, it)); w.write("\n") }
        // The count is the number of series entries, not episodes.
        return shows.size
    }

    /** Streams the catalogue (channel lines) to [out]; returns the channel count. */
    fun write(a: XtreamLogic.Acct, out: Writer): Int {
        var n = 0
        // verify throws before anything is written, so a rejected account leaves the output
        // untouched.
        onPhase("Zugang wird geprüft …"); verify(a)      // account check BEFORE the catalogue is pulled
        out.write(XtreamLogic.header(a)); out.write("\n")

        // Movies and series are spooled to temp files on background threads while the live
        // channels are written here; each spool is then copied to [out] in order.
        val vodTmp = File.createTempFile("novaiptv_vod", ".part")
        // Both temp files are deleted on the success path and on the failure path below.
        val serTmp = File.createTempFile("novaiptv_ser", ".part")
        // One thread per spool, so movies and series download together with live channels.
        val jobs = Executors.newFixedThreadPool(2)
        val vodBytes = AtomicLong(); val serBytes = AtomicLong()
        try {
            val vodFuture = jobs.writeJob(vodTmp, vodBytes) { writeMovies(a, it) }
            val serFuture = jobs.writeJob(serTmp, serBytes) { writeSeries(a, it) }

            // Live streams on the calling thread, overlapping the two jobs above.
            onPhase("Sender werden geladen …")
            // This fills categoryNames from the calling thread while the workers write their own
            // keys.
            val lCat = categories(a, "get_live_categories")
            stream(XtreamLogic.api(a, "get_live_streams")) { f ->
                XtreamLogic.liveEntry(a, f, lCat)?.let { out.write(it); out.write("\n"); n++ }
            }
            check()

            onPhase("Filme werden geladen …")
            // take blocks until movies finish and gets the same producer, so it can refill the
            // spool if the job failed with an IOException.
            n += vodFuture.take(out, vodTmp, vodBytes) { writeMovies(a, it) }
            check()
            onPhase("Serien werden geladen …")
            n += serFuture.take(out, serTmp, serBytes) { writeSeries(a, it) }
            out.flush()
        } catch (t: Throwable) {
            // shutdownNow interrupts jobs still running; delete failures are ignored so the
            // original error is the one thrown.
            jobs.shutdownNow()
            runCatching { onTempBytes(-vodBytes.getAndSet(0L)) }; runCatching { onTempBytes(-serBytes.getAndSet(0L)) }
            runCatching { vodTmp.delete() }; runCatching { serTmp.delete() }
            throw t
        }
        jobs.shutdownNow()
        runCatching { vodTmp.delete() }; runCatching { serTmp.delete() }
        return n
    }

    /**
     * Fills [tmp] via [produce], reporting every written byte. Bytes still tracked from an earlier
     * attempt are released first, so a refill never double-counts them.
     */
    private fun fill(tmp: File, bytes: AtomicLong, produce: (Writer) -> Int): Int {
        // A refill first reports leftover bytes as negative, so 4096 bytes from a failed job
        // become onTempBytes(-4096) and the counter restarts at 0.
        onTempBytes(-bytes.getAndSet(0L))
        // bufferedWriter truncates the file, so a refill never appends to a failed attempt's
        // output; counted is flushed before use closes it.
        val n = tmp.bufferedWriter().use { w ->
            val counted = TempCounter(w) { d ->
                bytes.addAndGet(d)
                onTempBytes(d)
            }
            produce(counted).also { counted.flush() }
        }
        return n
    }

    /** Runs a layer on a background thread while the caller fills the live channels. */
    private fun ExecutorService.writeJob(tmp: File, bytes: AtomicLong, produce: (Writer) -> Int) =
        submit(Callable { fill(tmp, bytes, produce) })

    /**
     * Waits for a spool job; an IO failure refills the spool once on this thread, any other failure
     * is rethrown. The spool is then released from the byte count and copied to [out].
     */
    private fun Future<Int>.take(out: Writer, tmp: File, bytes: AtomicLong, produce: (Writer) -> Int): Int {
        // get waits for the job; an IOException cause is retried once here, a null cause rethrows
        // the ExecutionException itself, and any other cause is rethrown.
        val n = try { get() } catch (e: ExecutionException) {
            when (val c = e.cause) {
                is IOException -> fill(tmp, bytes, produce)
                else -> throw c ?: e
            }
        }
        // The spool is taken off the reported size before its contents are copied.
        onTempBytes(-bytes.getAndSet(0L))
        // Read back as UTF-8, the same charset bufferedWriter used by default to write it.
        InputStreamReader(FileInputStream(tmp), UTF_8).use { r -> r.copyTo(out) }
        return n
    }
}

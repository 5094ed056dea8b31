/*
 * Fetches a portal's live, film and series lists over HTTP and writes them as M3U text, and turns
 * single items and series addresses into playable stream URLs or episode lists. Every request goes
 * through call and requestJsonField, which leave the cause of a failure in note. login caches one
 * session per source key and remembers which endpoint answered, and the other functions ask it for
 * a session before each list or link request. write streams live channels and the first page of
 * each category to a Writer and hands categories with more pages to onCats as bookmarks, which
 * loadChunk later continues. resolve and episodeList renew the session when the portal rejects it,
 * and keep the steps they tried in lastDetail or lastSeriesDetail.
 */
package com.brivenix.app.data

import android.content.Context

import com.brivenix.app.domain.EpTitles
import com.brivenix.app.domain.Episode
import com.brivenix.app.domain.PlaylistError
import com.brivenix.app.domain.StalkerLink
import com.brivenix.app.domain.StalkerLogic

import java.io.IOException
import java.io.Writer
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONArray
import org.json.JSONObject

/**
 * State here is shared by every caller: sessions and knownEndpoint are only touched while holding
 * the sessions lock, and note, kept per thread, is overwritten by each requestJsonField call.
 */
object StalkerApi {

    /**
     * js is the "js" payload of a link answer, what describes the answer for the trace, authFailed
     * marks a rejected session, and stop tells find that asking further request forms is pointless
     * (no connection or HTTP 429).
     */
    internal class LinkAnswer(
        val js: Any?,
        val what: String,
        val authFailed: Boolean,
        val stop: Boolean = false
    )

    /**
     * COOLDOWN_MS is the pause in writeWait, GIVE_UP_AFTER the number of failing categories in a
     * row that triggers a pause, and MAX_COOLDOWNS caps how many pauses the first pass of write
     * takes.
     */
    private const val COOLDOWN_MS = 30000L
    private const val GIVE_UP_AFTER = 3
    /**
     * LOAD_CHUNK is the number of pages loadChunk reads per call, MAX_CHANNELS caps the paged
     * channel fallback, and PAGE_PAUSE_MS separates pages inside pageRange.
     */
    private const val LOAD_CHUNK = 4
    private const val MAX_CHANNELS = 30000
    private const val MAX_COOLDOWNS = 2
    private const val PAGE_PAUSE_MS = 120L

    // --- HTTP core -----------------------------------------------------

    private val client: OkHttpClient = Net.base.newBuilder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .addInterceptor(TlsFallback.interceptor())
        .build()

    /**
     * Form encoding, so a space becomes '+' and '&' becomes %26, keeping ids from splitting the
     * query.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /**
     * A portal session: the endpoint that answered the handshake, the token it
     * issued and when it was issued.
     */
    internal class Session(
        val src: StalkerLogic.Source,
        val endpoint: String,
        val token: String,
        val at: Long
    )

    /**
     * Keyed by src.key, one session per saved source.
     */
    private val sessions = HashMap<Int, Session>()
    /**
     * 600000 ms; a cached session older than this makes login shake hands again.
     */
    private const val SESSION_MS = 10 * 60 * 1000L

    // The endpoint that last answered a handshake, per source. Tried first on
    // the next login.
    private val knownEndpoint = HashMap<Int, String>()

    // What went wrong on the calling thread's last API call, for messages and traces. Kept per
    // thread, so a playlist load and a stream resolve running together don't overwrite each other's.
    private val threadNote = ThreadLocal.withInitial { "" }
    internal var note: String
        get() = threadNote.get()
        set(v) = threadNote.set(v)

    // The steps tried by the last failed resolve.
    @Volatile var lastDetail = ""

    // The steps tried by the last failed episode lookup.
    @Volatile var lastSeriesDetail = ""

    /**
     * Every request carries the portal as Referer and the cookie built from the MAC; the token
     * header is added only when one is given, so the handshake goes out without it.
     */
    private fun req(src: StalkerLogic.Source, url: String, token: String?): Request {
        val b = Request.Builder().url(url)
            .header("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3")
            .header("X-User-Agent", "Model: MAG250; Link: WiFi")
            .header("Accept", "*/*")
            .header("Referer", src.portal)
            .header("Cookie", StalkerLogic.cookie(src.mac))
        if (token != null) b.header("Authorization", "Bearer $token")
        return b.build()
    }

    // Some portals put other text in front of the JSON object, so parsing
    // starts at the first brace; anything that still is not a JSON object
    // counts as no result.
    private fun jsonOf(body: String): JSONObject? {
        // For a body like "ok{\"js\":1}" cut is 2 and parsing starts at the brace; a body without
        // any brace gives null at once.
        val cut = body.indexOf('{')
        if (cut < 0) return null
        return try {
            JSONObject(body.substring(cut))
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * One round to the portal: HTTP code and body. null only stands for a
     * network failure. A 429 is waited out briefly (Retry-After, 1 to 6 s)
     * and asked once more.
     */
    private fun call(src: StalkerLogic.Source, url: String, token: String?): Pair<Int, String>? {
        // Two rounds at most: a 429 on the first round sleeps and asks again, and whatever the
        // second round brings is returned as it is.
        repeat(2) { attempt ->
            val r = try {
                client.newCall(req(src, url, token)).execute().use { resp ->
                    val wait = if (resp.code == 429) {
                        // Retry-After "10" becomes 6 s, "0" becomes 1 s, and a missing or
                        // non-numeric value (such as a date) becomes 2 s.
                        resp.header("Retry-After")?.trim()?.toLongOrNull()?.coerceIn(1, 6) ?: 2L
                    } else 0L
                    // The body is read inside use, so the response is closed before the pair
                    // leaves this block.
                    Triple(resp.code, resp.body?.string().orEmpty(), wait)
                }
            } catch (_: Exception) {
                // Any exception (timeout, DNS, TLS) gives null, which every caller treats as "no
                // connection".
                return null
            }
            if (r.first != 429 || attempt != 0) return r.first to r.second
            // Blocks the calling thread, so callers have to run off the main thread.
            Thread.sleep(r.third * 1000)
        }
        return null
    }

    // A portal that no longer accepts the session says so in the body.
    private fun authFailed(body: String) = body.contains("Authorization failed", true)

    /**
     * The js payload of one answer, or null when it is not there. The cause
     * lands in [note].
     */
    private fun requestJsonField(src: StalkerLogic.Source, url: String, token: String?): Any? {
        // Callers compare note with exact strings such as "HTTP 429" and "Authorization failed",
        // so these texts drive logic as well as messages.
        val r = call(src, url, token) ?: run { note = "keine Verbindung"; return null }
        val (code, body) = r
        if (code !in 200..299) { note = "HTTP $code"; return null }
        // The body text is checked for a rejection before JSON parsing, so a 200 answer that says
        // the session is rejected still counts as a failure.
        if (authFailed(body)) { note = "Authorization failed"; return null }
        val json = jsonOf(body) ?: run { note = "keine gültige Antwort"; return null }
        // Cleared on success, so an old reason does not stay behind for the next check.
        note = ""
        // The payload can be any JSON value; callers cast it to what they expect and treat
        // anything else as no result.
        return json.opt("js")
    }

    /**
     * A session for [src]: a cached one while it lasts, unless [force] asks
     * for a new handshake.
     */
    internal fun login(src: StalkerLogic.Source, force: Boolean = false): Session {
        // The lock covers only the cache lookup; the handshake below runs outside it.
        synchronized(sessions) {
            // force, or a session older than SESSION_MS, skips the cache.
            sessions[src.key]?.takeIf { !force && System.currentTimeMillis() - it.at < SESSION_MS }
                ?.let { return it }
        }
        var why = ""
        val known = synchronized(sessions) { knownEndpoint[src.key] }
        val all = StalkerLogic.endpoints(src.portal)
        // With all = [a, b, c] and known = b the order is [b, a, c]; the remembered endpoint is
        // not asked twice.
        val eps = if (known != null) listOf(known) + (all - known) else all
        var endpoint: String? = null
        var token: String? = null
        loop@ for (ep in eps) {
            // With and without &prehash=0.
            for (extra in listOf("&token=&prehash=0", "&token=")) {
                // Each endpoint is tried with both extras before the next endpoint.
                val url = StalkerLogic.api(ep, "stb", "handshake", extra)
                val js = requestJsonField(src, url, null) as? JSONObject
                // A missing token gives "" and counts as no answer, like a missing js object.
                val t = js?.optString("token")
                if (!t.isNullOrBlank()) {
                    endpoint = ep; token = t; break@loop
                }
                // Only a non-empty note replaces why, so the message names the last real failure
                // seen.
                if (note.isNotEmpty()) why = note
                // A portal that is rate limiting is not asked any further.
                if (note == "HTTP 429") break@loop
            }
        }
        // A non-empty why means the portal failed to answer properly; an empty one means it
        // answered but issued no token.
        if (endpoint == null || token == null) {
            throw PlaylistError(
                if (why.isNotEmpty()) "Das Portal antwortet nicht richtig ($why). Adresse und MAC-Adresse prüfen."
                else "Das Portal hat die Anmeldung abgelehnt. Adresse und MAC-Adresse prüfen."
            )
        }
        // The profile is asked once after the handshake.
        requestJsonField(src, url = StalkerLogic.api(endpoint, "stb", "get_profile", StalkerLogic.profileExtra(src)), token = token)
        // The get_profile answer is not used; the session is stamped after it, so SESSION_MS
        // counts from here.
        val session = Session(src, endpoint, token, System.currentTimeMillis())
        synchronized(sessions) {
            sessions[src.key] = session
            // knownEndpoint outlives the session and only puts that endpoint first in the next
            // handshake.
            knownEndpoint[src.key] = endpoint
        }
        return session
    }

    /** id → title of a category list (genres / vod / series). */
    private fun categories(s: Session, type: String, action: String): Map<String, String> {
        // LinkedHashMap keeps the portal's order, which is the order write later walks the
        // categories in.
        val out = LinkedHashMap<String, String>()
        val url = StalkerLogic.api(s.endpoint, type, action)
        // Anything but an array, including a failed request, gives an empty map.
        val arr = requestJsonField(s.src, url, s.token) as? JSONArray ?: return out
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // Ids may come as numbers or strings; toString makes 5 and "5" the same key.
            val id = o.opt("id")?.toString().orEmpty()
            val name = o.optString("title").ifBlank { o.optString("name") }
            // A repeated id keeps the later name; rows without id or name are dropped.
            if (id.isNotEmpty() && name.isNotBlank()) out[id] = name.trim()
        }
        return out
    }

    /** The string and number values of an answer object, as text. */
    internal fun fields(o: JSONObject): Map<String, String> {
        // Only strings and numbers are kept: {"id":5,"name":"A","series":[1,2],"hd":true} gives
        // {id=5, name=A}.
        val m = HashMap<String, String>()
        val it = o.keys()
        while (it.hasNext()) {
            val k = it.next()
            val v = o.opt(k)
            if (v is String || v is Number) m[k] = v.toString()
        }
        return m
    }

    // --- generic paged fetch (VOD / Serien) ----------------------------

    /**
     * Pages through a get_ordered_list call and hands every row to [each],
     * up to [maxItems] rows. Returns false when the first page did not answer.
     */
    private fun paged(s: Session, type: String, extra: String, maxItems: Int, check: () -> Unit, each: (JSONObject) -> Unit): Boolean {
        var page = 1
        var pages = 1
        var any = false
        var seen = 0
        // The first row of the page before: a page starting with the same row
        // is the portal repeating itself, which ends the list.
        var lastFirst: String? = null
        // pages is re-estimated after every page, so the loop runs as long as the portal reports
        // more.
        while (page <= pages) {
            // maxItems is only checked between pages, so the last page can overshoot it: with 14
            // rows a page and maxItems 600, 43 pages give 602 rows.
            if (seen >= maxItems) break
            // check may throw to cancel; it runs before each page request.
            check()
            val url = StalkerLogic.api(s.endpoint, type, "get_ordered_list", "$extra&p=$page")
            // A page without an answer ends the loop; the result is then true only when an earlier
            // page was read.
            val js = requestJsonField(s.src, url, s.token) as? JSONObject ?: break
            val data = js.optJSONArray("data")
            // An empty or missing data array counts as an answered list, even on the first page.
            if (data == null || data.length() == 0) return true
            // Rows are recognised by id, or by name when the row has no id.
            val first = data.optJSONObject(0)?.let { it.opt("id")?.toString() ?: it.opt("name")?.toString() }
            if (first != null && first == lastFirst) return true
            val total = js.optInt("total_items", 0)
            val per = js.optInt("max_page_items", 14).coerceAtLeast(1)
            // total 100 and 14 per page give 8 pages; with no total the next page is always
            // allowed until an empty or repeated page ends the list, and both cases stop at 800.
            pages = if (total > 0) ((total + per - 1) / per).coerceIn(1, 800) else (page + 1).coerceAtMost(800)
            for (k in 0 until data.length()) {
                val o = data.optJSONObject(k) ?: continue
                each(o); seen++
            }
            page++
            any = true
            lastFirst = first
        }
        return any
    }

    /**
     * Writes the portal as M3U: live channels first, then the first page of
     * every VOD and series category. Categories with more pages are handed to
     * [onCats] for later loading. Returns the number of entries written.
     */
    @Throws(PlaylistError::class, IOException::class, InterruptedException::class)
    fun write(src: StalkerLogic.Source, out: Writer, onPhase: (String) -> Unit, check: () -> Unit, onCats: (List<StalkerLogic.CatRef>) -> Unit = {}): Int {
        onPhase("Zugang wird geprüft …")
        // write always starts with a fresh handshake rather than a cached session.
        val s = login(src, force = true)
        var total = 0
        out.write("#EXTM3U\n")

        // TV: the group names, then all channels in one get_all_channels call.
        // The paged channel list is the fallback when that call gives nothing.
        // Entries go straight to the file.
        onPhase("Sender werden geladen …")
        // Genre id to title, used by liveEntry to name the groups.
        val groups = categories(s, "itv", "get_genres")
        var liveCount = 0
        val all = requestJsonField(src, StalkerLogic.api(s.endpoint, "itv", "get_all_channels"), s.token)
        // The bulk answer may be an object holding a data array or the array itself.
        val allChannels = when (all) {
            is JSONObject -> all.optJSONArray("data")
            is JSONArray -> all
            else -> null
        }
        allChannels?.let { arr ->
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                // liveEntry returns null for rows it does not turn into an entry; those are not
                // counted.
                StalkerLogic.liveEntry(src, fields(o), groups)?.let { out.write(it); out.write("\n"); total++; liveCount++ }
                // Cancellation is checked every 1000 rows, starting with row 0.
                if (i % 1000 == 0) check()
            }
        }
        // The paged list is only asked when the bulk call wrote no channel at all.
        if (liveCount == 0) {
            paged(s, "itv", "&genre=*&force_ch_link_check=&fav=0&sortby=number&hd=0", MAX_CHANNELS, check) { o ->
                StalkerLogic.liveEntry(src, fields(o), groups)?.let { out.write(it); out.write("\n"); total++; liveCount++ }
                // Progress is reported in steps of 400 channels.
                if (liveCount % 400 == 0) onPhase("Sender werden geladen ($liveCount) …")
            }
        }

        // VOD and series: the first page of every category goes to the file,
        // and every category with more pages is remembered.
        onPhase("Kategorien werden geladen …")
        // One emitter serves all categories, so a film or series appearing in several of them is
        // written once in the whole file.
        val emit = Emitter(src) { out.write(it); out.write("\n"); total++ }
        val allCats = buildList {
            categories(s, "vod", "get_categories").forEach { if (it.key != "*") add("vod" to it) }
            categories(s, "series", "get_categories").forEach { if (it.key != "*") add("series" to it) }
        }
        val refs = ArrayList<StalkerLogic.CatRef>()
        val deferred = ArrayList<Pair<String, Map.Entry<String, String>>>()
        var streak = 0   // categories answering nothing, right behind each other
        var retries = 0
        for ((n, c) in allCats.withIndex()) {
            val (cType, e) = c
            // With GIVE_UP_AFTER 3 and MAX_COOLDOWNS 2: three failing categories in a row cause a
            // 30 s pause and a reset, at most twice; after a third such run every remaining
            // category is deferred without a request.
            if (streak >= GIVE_UP_AFTER && retries < MAX_COOLDOWNS) {
                retries++
                onPhase("Portal antwortet nicht, neuer Versuch in ${COOLDOWN_MS / 1000} s …")
                writeWait(check); streak = 0
            }
            if (streak >= GIVE_UP_AFTER) { deferred.add(cType to e); continue }
            val pg = writeLoad(src, check, emit, refs, cType, e.key, e.value)
            // A category counts as failed when its first page got no answer, even after a session
            // renewal.
            streak = if (pg.ok) 0 else streak + 1
            // A category that failed before bringing any page is tried again later.
            if (!pg.ok && pg.last == 0) deferred.add(cType to e)
            // Progress every tenth category, shown 1-based.
            if (n % 10 == 0) onPhase("Kategorien werden geladen (${n + 1}/${allCats.size}) …")
        }
        // Second pass: the skipped categories get one more try after a pause.
        if (deferred.isNotEmpty()) {
            onPhase("Kategorien werden erneut versucht …")
            // The second pass waits one more cooldown and has no further pauses: three failures in
            // a row end it.
            writeWait(check); var streak2 = 0
            for ((cType, e) in deferred) {
                if (streak2 >= GIVE_UP_AFTER) break
                val pg = writeLoad(src, check, emit, refs, cType, e.key, e.value)
                streak2 = if (pg.ok) 0 else streak2 + 1
            }
        }
        // The bookmarks are handed over only after both passes.
        onCats(refs)
        out.flush()
        // total counts live and video entries together; the message carries note from the last
        // request made.
        if (total == 0) throw PlaylistError("Das Portal hat keine Sender geliefert${if (note.isNotEmpty()) " ($note)" else ""}. MAC-Adresse und Abo beim Anbieter prüfen.")
        return total
    }

    // Waits before trying again, in steps, so cancelling is picked up quickly.
    private fun writeWait(check: () -> Unit) {
        // 30 rounds of one second, each preceded by a cancellation check.
        var w = 0L
        while (w < COOLDOWN_MS) {
            check()
            Thread.sleep(1000); w += 1000
        }
    }

    // The first page of one category, streamed to the file. A category with
    // more pages is remembered with its bookmark.
    private fun writeLoad(src: StalkerLogic.Source, check: () -> Unit, emit: Emitter, refs: MutableList<StalkerLogic.CatRef>, cType: String, cid: String, cname: String): Paged {
        val pg = firstPage(src, cType, cid, cname, check, emit)
        // Only a category whose first page was read and which has more pages gets a bookmark;
        // pg.total is -1 when the portal gave no count.
        if (pg.more && pg.last > 0)
            refs.add(StalkerLogic.CatRef(cType, cid, StalkerLogic.groupName(cname), pg.total, pg.last))
        return pg
    }

    // Turns VOD and series rows into M3U entries. Movies are kept apart by id
    // (or cmd), series by their lower-case name, so a row showing up in
    // several categories is written once.
    private class Emitter(val src: StalkerLogic.Source, val put: (String) -> Unit) {
        /**
         * Seen keys live as long as the emitter, so deduplication spans everything it is given.
         */
        private val movies = HashSet<String>()
        private val series = HashSet<String>()
        fun video(o: JSONObject, type: String, cid: String, cname: String) {
            val f = fields(o)
            // A row counts as a series when it comes from the series list or a film list marks it
            // with is_series "1".
            val isSeries = type == "series" || o.optString("is_series") == "1"
            if (!isSeries) {
                // A film without id or cmd is skipped.
                val id = f["id"] ?: f["cmd"] ?: return
                if (!movies.add(id)) return
                val e = StalkerLogic.movieEntry(src, f, cname)
                if (e != null) put(e)
            } else {
                // Series names are compared trimmed and lower-cased; a series without a name is
                // skipped.
                val name = (f["name"] ?: f["title"] ?: "").trim().lowercase()
                if (name.isEmpty() || !series.add(name)) return
                // The mode tag records which list the series came from; episodeList uses it to ask
                // that list first.
                StalkerLogic.seriesEntry(src, f, cid, cname, if (type == "series") "s" else "v")?.let(put)
            }
        }
    }

    /**
     * ok is false when a page got no answer, total is -1 while unknown, last is the last page
     * read, and more tells whether pages remain.
     */
    private class Paged(val ok: Boolean, val total: Int, val last: Int, val more: Boolean)

    /** One chunk of portal streams, as M3U belonging to one category. */
    class Chunk(val m3u: String, val ref: StalkerLogic.CatRef, val done: Boolean, val ok: Boolean)

    // Pages through at most [max] pages of a list, starting at [from]. A page
    // without an answer gets one session renewal and a retry. last is the
    // last page read, more tells whether pages remain after this stretch.
    private fun pageRange(src: StalkerLogic.Source, type: String, extra: String, from: Int, max: Int, check: () -> Unit, each: (JSONObject) -> Unit): Paged {
        /**
         * Reads pages from through from + max - 1 at most: from 5 and max 4 cover pages 5 to 8.
         * reach starts at from, so the first page is always asked.
         */
        var pg = from
        var reach = from
        var total = -1
        var fp: String? = null
        while (pg <= reach && pg < from + max) {
            check()
            var js: JSONObject? = null
            // The first try uses the cached session, the second forces a new handshake.
            for (refresh in 0 until 2) {
                // A login that throws ends the tries and leaves js null.
                val session = try { login(src, refresh > 0) } catch (_: Throwable) { null } ?: break
                val url = StalkerLogic.api(session.endpoint, type, "get_ordered_list", "$extra&p=$pg")
                js = requestJsonField(src, url, session.token) as? JSONObject
                if (js != null) break
            }
            // No answer: last stays before the failing page and more stays true, so a bookmark is
            // not advanced past it.
            if (js == null) return Paged(false, total, pg - 1, true)
            // A missing or empty data array ends the list as answered, with nothing left.
            val d = js.optJSONArray("data") ?: return Paged(true, total, pg - 1, false)
            if (d.length() == 0) return Paged(true, total, pg - 1, false)
            // A page identical to the one before is the portal repeating its
            // last page: the end of the list.
            val first = d.optJSONObject(0)?.opt("id")?.toString()
            val lastId = d.optJSONObject(d.length() - 1)?.opt("id")?.toString()
            // The signature combines first id, last id and row count.
            val sig = "$first|$lastId|${d.length()}"
            if (sig == fp) return Paged(true, total, pg - 1, false)
            val t = js.optInt("total_items", -1)
            // A positive total replaces the earlier one; otherwise the last known value stays.
            if (t > 0) total = t
            // Without max_page_items the size of this page is taken as the page size.
            val per = js.optInt("max_page_items", d.length()).coerceAtLeast(1)
            val next = pg + 1
            // reach never drops below the current page.
            reach = StalkerLogic.pageCount(total, per, next).coerceAtLeast(pg)
            for (k in 0 until d.length()) d.optJSONObject(k)?.let(each)
            // The pause is only taken when another page will be asked in this stretch.
            if (next < from + max && next <= reach) Thread.sleep(PAGE_PAUSE_MS)
            fp = sig
            pg = next
        }
        /**
         * With from 1 and max 1 the loop ends with pg 2, and more is true when reach already
         * covers page 2.
         */
        return Paged(true, total, pg - 1, pg <= reach)
    }

    // Category part of a paged list request.
    private fun catExtra(cid: String) = "&category=${enc(cid)}&sortby=added"

    // The first page of one category, handed to the emitter in reverse order.
    private fun firstPage(src: StalkerLogic.Source, type: String, cid: String, cname: String, check: () -> Unit, em: Emitter): Paged {
        val kept = ArrayList<JSONObject>()
        // One page only; pg.last is 1 when it was read and 0 when it was not.
        val pg = pageRange(src, type, catExtra(cid), 1, 1, check) { kept.add(it) }
        // Rows go out from last to first, so for a duplicate within the page the later row is the
        // one written.
        for (o in kept.asReversed()) em.video(o, type, cid, cname)
        return pg
    }

    /** The next pages of a remembered category, after its bookmark. */
    fun loadChunk(src: StalkerLogic.Source, ref: StalkerLogic.CatRef, check: () -> Unit): Chunk {
        val sb = StringBuilder()
        // A fresh emitter per chunk: deduplication covers only this chunk, not the first pass or
        // earlier chunks.
        val em = Emitter(src) { sb.append(it).append('\n') }
        val kept = ArrayList<JSONObject>()
        // Continues right after the bookmark, for up to LOAD_CHUNK pages.
        val pg = pageRange(src, ref.type, catExtra(ref.id), ref.pages + 1, LOAD_CHUNK, check) { kept.add(it) }
        for (o in kept.asReversed()) em.video(o, ref.type, ref.id, ref.name)
        // The bookmark never moves back; a new total replaces the old one.
        val ref2 = ref.copy(total = if (pg.total > 0) pg.total else ref.total, pages = maxOf(ref.pages, pg.last))
        // done needs an answered stretch with no pages left; a failed stretch is neither done nor
        // ok.
        return Chunk(sb.toString(), ref2, done = pg.ok && !pg.more, ok = pg.ok)
    }

    /** The saved portal source with this key, if any. */
    internal fun sourceOf(key: Int): StalkerLogic.Source? =
        PlaylistStore.lists.asSequence().mapNotNull { StalkerLogic.parse(it.url) }.firstOrNull { it.key == key }

    /**
     * The file cmd of an entry, looked up with the first page of its list.
     * null when the list did not answer.
     */
    internal fun fileCmd(src: StalkerLogic.Source, s: Session, listType: String, extra: String): String? {
        // Only the first page of the list is asked.
        val list = requestJsonField(src, StalkerLogic.api(s.endpoint, listType, "get_ordered_list", "$extra&p=1"), s.token)
        // The answer may be an object holding data or a bare array; anything else gives null.
        val data = (list as? JSONObject)?.optJSONArray("data") ?: list as? JSONArray ?: return null
        val rows = (0 until data.length()).mapNotNull { data.optJSONObject(it)?.let(::fields) }
        // Without total_items the number of rows on this page stands in for the total.
        val total = (list as? JSONObject)?.optInt("total_items", rows.size) ?: rows.size
        return StalkerLink.fileCmd(rows, total)
    }

    /**
     * One link request, described by what came back for the failure trace.
     * The description is masked for MAC and token.
     */
    internal fun linkCall(src: StalkerLogic.Source, url: String, token: String): LinkAnswer {
        // No connection sets stop, so find asks no further request forms.
        val r = call(src, url, token) ?: return LinkAnswer(null, "no connection", authFailed = false, stop = true)
        val (code, body) = r
        // A rejection is checked before the HTTP code, so it wins even on an error status.
        if (authFailed(body)) return LinkAnswer(null, "Authorization failed", authFailed = true)
        if (code == 429) return LinkAnswer(null, "HTTP 429", authFailed = false, stop = true)
        // A body is only parsed on a 2xx code.
        val json: JSONObject? = if (code !in 200..299) null else jsonOf(body)
        val what = when {
            code !in 200..299 -> "HTTP $code"
            json == null -> "no JSON: " + body.take(80)
            else -> json.opt("js")?.toString() ?: "no JSON: " + body.take(80)
        }
        // The description is masked before it can reach the trace.
        return LinkAnswer(json?.opt("js"), StalkerLink.mask(what, src.mac, token), authFailed = false)
    }

    /**
     * Turns a portal item address into the real stream URL, or null. What was
     * tried is kept in [lastDetail] when nothing worked. The login is renewed
     * between attempts, with a short pause except for live TV.
     */
    suspend fun resolve(c: Context, url: String): String? = withContext(Dispatchers.IO) {
        val trace = ArrayList<String>()
        // Cleared first, so a successful resolve leaves it empty.
        lastDetail = ""

        // Every failure path ends here; the trace is joined with " | " and cut to 500 characters.
        fun fail(why: String): String? {
            trace += why
            lastDetail = trace.joinToString(" | ").take(500)
            return null
        }

        val ref = StalkerLogic.itemRef(url) ?: return@withContext fail("bad item address")
        val src = sourceOf(ref.key) ?: return@withContext fail("portal login not found")
        val play = StalkerLink.Play.of(ref.type, ref.cmd, ref.series)
        var authFailed = false
        var silent = false
        val live = ref.type == "itv"
        // Live items get two rounds, other items three.
        val attempts = if (live) 2 else 3

        /**
         * Asks every link request form for [cmd] in turn. Sets [authFailed]
         * when the session was rejected, [silent] when asking on is useless.
         */
        fun find(play: StalkerLink.Play, session: Session, cmd: String, series: String?, tag: String): String? {
            // n numbers the request forms, so trace tags read like "2.3" for the third form in the
            // second round.
            var n = 0
            for (request in StalkerLink.requests(session.endpoint, play.linkType, cmd, series)) {
                n++
                val answer = linkCall(src, request, session.token)
                trace += "$tag.$n: ${answer.what}"
                // A rejection ends this search; the caller decides whether to renew the session.
                if (answer.authFailed) { authFailed = true; return null }
                if (answer.stop) { silent = true; return null }
                // An object is read through fields, a bare string is taken as the cmd, and any
                // other payload moves on to the next form.
                val js = when (val obj = answer.js) {
                    is JSONObject -> fields(obj)
                    is String -> mapOf("cmd" to obj)
                    else -> continue
                }
                StalkerLink.address(session.endpoint, src.mac, js, play.linkType, cmd)?.let { return it }
                // An error that StalkerLink counts as final stops every further attempt.
                if (StalkerLink.isFinal(StalkerLink.error(js))) { silent = true; return null }
            }
            return null
        }

        attemptLoop@ for (attempt in 0 until attempts) {
            // Later rounds of non-live items wait 1.5 s first; live rounds follow each other at
            // once.
            if (attempt > 0 && !live) delay(1500)
            // The flags describe only the current round.
            authFailed = false; silent = false
            // Every round after the first forces a new handshake.
            val session = try { login(src, attempt > 0) } catch (_: Throwable) { null }
                ?: return@withContext fail("login failed ($note)")
            val round = attempt + 1
            // 1. the item's own cmd
            val cmd = play.cmd
            if (cmd != null) {
                find(play, session, cmd, play.series, round.toString())?.let { lastDetail = ""; return@withContext it }
                // Live items never use the list lookup; a failed round simply goes to the next
                // one.
                if (live) continue@attemptLoop
                if (silent) break@attemptLoop
                if (authFailed) continue@attemptLoop
            }
            // Without a lookup query there is nothing else to try.
            val lookup = play.lookup ?: break@attemptLoop
            // 2. the file cmd looked up in the item's list
            val fc = fileCmd(src, session, play.lookupType, lookup)
            trace += "$round.file: " + (fc ?: "none ($note)")
            if (fc != null) {
                find(play, session, fc, null, "$round.F")?.let { lastDetail = ""; return@withContext it }
            }
            // Only a rejected session is worth another attempt.
            if (silent || !authFailed && note != "Authorization failed") break@attemptLoop
        }
        // Live TV: a direct address in the cmd itself, never a localhost one.
        if (ref.type == "itv") {
            // Reached after all rounds; a cmd holding a localhost address is not returned.
            StalkerLogic.stripCmd(ref.cmd)?.takeUnless { it.contains("localhost") }?.let { return@withContext it }
        }
        // The trace ends with the item's cmd, cut to 80 characters and masked.
        fail("item cmd: " + StalkerLink.mask(ref.cmd.take(80), src.mac, ""))
    }

    /**
     * The episodes of one series address, or null. When nothing is found,
     * what was tried is kept in [lastSeriesDetail].
     */
    fun episodeList(url: String): List<Episode>? {
        lastSeriesDetail = ""
        val trace = ArrayList<String>()
        // The trace is stored only when the result is null or empty.
        fun fail(items: List<Episode>?, why: String?): List<Episode>? {
            if (why != null) trace += why
            if (items.isNullOrEmpty()) {
                lastSeriesDetail = trace.joinToString(" | ").take(500)
            }
            return items
        }
        val ref = StalkerLogic.seriesRef(url) ?: return fail(null, "bad series address")
        val source = sourceOf(ref.key) ?: return fail(null, "portal login not found")
        // The list the series came from is asked first, the other one after.
        val lookups = if (ref.mode == "v") listOf("vod", "series") else listOf("series", "vod")
        var attempt = 0
        // At most two logins; attempt grows only after a rejection.
        attemptLoop@ while (attempt < 2) {
            val s = try { login(source, attempt > 0) } catch (_: Throwable) { null }
                ?: return fail(null, "login failed ($note)")
            for (type in lookups) {
                // An empty list does not return; the other list type is asked next.
                episodesOf(s, source, ref, type, trace)
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { return it }
                // A rejected session is renewed and every list asked again.
                if (note == "Authorization failed") { attempt++; continue@attemptLoop }
            }
            // Both lists answered without episodes and without a rejection, so there is no second
            // login.
            break
        }
        return fail(null, null)
    }

    /**
     * The episodes of one list type. null means the portal did not answer;
     * an empty list means it answered without any episode. Every call leaves
     * a line in [trace] with the number of entries and the shape of one.
     */
    private fun episodesOf(s: Session, src: StalkerLogic.Source, ref: StalkerLogic.SeriesRef, type: String, trace: MutableList<String>): List<Episode>? {
        // One episode per season and number: season 2, number 5 gives the key 2 × 2^32 + 5.
        val seen = HashSet<Long>()
        val eps = ArrayList<Episode>()
        fun add(season: Int, num: Int, cmd: String, seriesNo: String?, ownId: String = "", item: String = "") {
            // An entry with neither cmd nor id inside a season adds nothing.
            if (cmd.isBlank() && item.isEmpty()) return
            if (!seen.add(season.toLong() shl 32 or num.toLong())) return
            // An entry found by its id inside a season plays as an episode file.
            val link = if (seriesNo == null && item.isNotEmpty())
                StalkerLogic.itemUrl(src.key, "efile", StalkerLink.Play.episode(cmd, type, ref.id, ownId, item))
            else StalkerLogic.itemUrl(src.key, "movie", cmd, seriesNo)
            eps.add(Episode(season, num, EpTitles.of(num), link))
        }

        /**
         * Adds the episodes one entry stands for. Returns false when the entry
         * is a season or added nothing, so its episodes have to be asked for.
         */
        fun fill(o: JSONObject, season: Int, fallback: Int, ownId: String = ""): Boolean {
            // A literal "null" string counts as no cmd.
            val cmd = o.optString("cmd").trim().let { if (it == "null") "" else it }
            val series = o.optJSONArray("series")
            // A series array with a cmd stands for several episodes sharing that cmd: [1, 2, 3]
            // adds episodes 1, 2 and 3, each carrying its number as seriesNo.
            if (series != null && series.length() > 0 && cmd.isNotEmpty()) {
                var took = false
                for (i in 0 until series.length()) {
                    val n = series.opt(i)?.toString()?.trim()?.toIntOrNull() ?: continue
                    add(season, n, cmd, n.toString()); took = true
                }
                // When no number in the array was readable, the entry is handled like one without
                // it.
                if (took) return true
            }
            // A season returns false so the caller asks for its episodes.
            if (isSeason(o)) return false
            val own = fields(o)
            // Inside a season, the entry's own id identifies the episode.
            val item = if (ownId.isEmpty()) "" else o.opt("id")?.toString()?.trim().orEmpty()
            if (cmd.isEmpty() && item.isEmpty()) return false
            val before = eps.size
            add(season, StalkerLogic.episodeNumber(own, fallback), cmd, null, ownId, item)
            // False when the episode was a duplicate, like when nothing was added.
            return eps.size > before
        }

        val head = "&movie_id=${enc(ref.id)}&category=${enc(ref.cat)}&fav=0&sortby=added&hd=0&not_ended=0"
        val trunk = ArrayList<JSONObject>()
        fun collect(o: JSONObject) { trunk.add(o) }
        // Top-level entries (seasons or episodes), up to 600 rows, without cancellation checks.
        val got = paged(s, type, "$head&season_id=0&episode_id=0", 600, {}, ::collect)
        trace += "$type: ${
            if (!got) "no answer ($note)"
            else "${trunk.size} entries${trunk.firstOrNull()?.let { " e.g. " + StalkerLink.mask(shape(it), src.mac, s.token) } ?: ""}"
        }"
        // null only when the first page got no answer.
        if (!got) return null
        // A single entry that is no season counts as season 1.
        val single = trunk.size == 1 && !isSeason(trunk[0])
        var fallback = 0
        for (o in trunk) {
            // fallback is the 1-based position of the entry, used when the entry names no number.
            fallback++
            val f = fields(o)
            val season = if (single) 1 else StalkerLogic.seasonNumber(f, fallback)
            // An entry that added episodes itself needs no season request.
            if (fill(o, season, fallback)) continue
            val sid = o.opt("id")?.toString()?.trim().orEmpty()
            // A season without an id cannot be asked for.
            if (sid.isEmpty()) continue
            // A season without episodes of its own: its episodes are asked for.
            var got = 0
            var first: JSONObject? = null
            // got counts rows in this season and serves as the fallback episode number; each row
            // is filled with the season's id as ownId.
            paged(s, type, "$head&season_id=${enc(sid)}&episode_id=0", 1000, {},
                { eo -> got++; if (first == null) first = eo; fill(eo, season, got, sid) })
            // Only the first top-level entry leaves a season line in the trace.
            if (fallback == 1) trace += "season 1: $got entries${first?.let { " e.g. " + StalkerLink.mask(shape(it), src.mac, s.token) } ?: " (${note})"}"
        }
        // Sorted by season, then episode number, independent of the portal's order.
        eps.sortWith(compareBy({ it.season }, { it.num }))
        return eps
    }

    // The fields an entry has that matter for episodes, with shortened values,
    // for the failure trace.
    private fun shape(o: JSONObject) =
        listOf("id", "name", "cmd", "is_season", "is_episode", "is_file", "is_series", "has_files", "series", "season_id", "series_number")
            .filter { o.has(it) }.joinToString(",", "{", "}") { "$it=" + o.opt(it).toString().take(40) }

    /**
     * An entry is a season when it is flagged as one, or when its series list
     * is empty and its name contains a word for season.
     */
    private fun isSeason(o: JSONObject): Boolean {
        // The flag counts in any of the forms true, 1, "1" or "true".
        when (o.opt("is_season")) {
            true, 1, "1", "true" -> return true
        }
        val name = o.optString("name")
        val series = o.optJSONArray("series")
        // The name test applies only when a series array is present and empty; a missing array
        // never makes a season by name.
        if (series != null && series.length() == 0 && Regex("(?i)(season|staffel|sezon|saison|temporada|stagione)").containsMatchIn(name)) return true
        return false
    }
}

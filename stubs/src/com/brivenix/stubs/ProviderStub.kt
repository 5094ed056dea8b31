/*
 * Stand-in for an IPTV provider, written from the app's clients (XtreamApi, StalkerApi,
 * StalkerLink, PlaylistStore, Epg), not from any provider's code. It serves the small catalogue
 * in stubs/provider/catalogue.json over HTTP on 127.0.0.1 as a plain M3U playlist, an Xtream panel
 * (get.php, player_api.php, xmltv.php, stream files) and a Stalker portal (server/load.php or
 * portal.php, play/live.php, play/movie.php). Tests start it with ProviderStub.start() and steer
 * failures with fail/garbage/cut; a second instance acts as a backup host. main() runs it for the
 * start command.
 */
package com.brivenix.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.CRC32
import java.util.zip.Deflater
import org.json.JSONArray
import org.json.JSONObject

class ProviderStub private constructor(private val cat: JSONObject, port: Int) : Closeable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val pool = Executors.newCachedThreadPool { r -> Thread(r, "provider-stub").apply { isDaemon = true } }

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"
    /** The plain M3U link. */
    val playlistUrl: String get() = "$baseUrl/playlist.m3u"
    /** The portal address to type for Stalker, with [mac]. */
    val stalkerPortal: String get() = "$baseUrl/stalker_portal/c/"
    val mac: String get() = cat.getJSONArray("macs").getString(0)
    /** The link the app builds from host + user + password (the M3U of that account). */
    fun xtreamUrl(user: String = "demo", pass: String = "demo") =
        "$baseUrl/get.php?username=$user&password=$pass&type=m3u_plus&output=ts"

    /** Rows per Stalker get_ordered_list page; small, so the little catalogue still spans pages. */
    @Volatile var pageSize = 2
    /** Bytes of comment lines appended to /playlist.m3u, to make a resumable (> 64 KiB) download. */
    @Volatile var padding = 0

    // --- failure injection and request log (for tests) ----------------------------------------

    private class Rule(val match: String, val status: Int, val body: String, val type: String, val cutAfter: Int, val left: AtomicInteger) {
        // times < 0 means always; otherwise the rule wears off after that many requests.
        fun take(): Boolean = left.get() < 0 || left.getAndUpdate { if (it > 0) it - 1 else it } > 0
    }
    private val rules = CopyOnWriteArrayList<Rule>()

    /** One request as it arrived: method, path?query and the headers (lower-case names, first value). */
    class Seen(val method: String, val target: String, val headers: Map<String, String>)
    val seen = ConcurrentLinkedQueue<Seen>()
    fun requests(match: String = ""): List<Seen> = seen.filter { match in it.target }

    /** Requests whose path?query contains [match] answer [status] with an empty body. */
    fun fail(match: String, status: Int, times: Int = -1) {
        rules += Rule(match, status, "", "text/plain", -1, AtomicInteger(times))
    }
    /** Requests whose path?query contains [match] answer 200 with [body] (e.g. not an M3U). */
    fun garbage(match: String, body: String = "<html><body>Wartungsarbeiten</body></html>", times: Int = -1) {
        rules += Rule(match, 200, body, "text/html; charset=utf-8", -1, AtomicInteger(times))
    }
    /** Requests whose path?query contains [match] announce the full length but stop after [afterBytes]. */
    fun cut(match: String, afterBytes: Int, times: Int = 1) {
        rules += Rule(match, 200, "", "", afterBytes, AtomicInteger(times))
    }
    fun clearFailures() = rules.clear()
    /** Forgets every Stalker token, so the next call gets "Authorization failed". */
    fun expireTokens() = tokens.clear()
    /** The playlist changes: new ETag and Last-Modified. */
    fun touch() { version.incrementAndGet(); modified = (modified / 1000 + 1).coerceAtLeast(now()) * 1000 }

    // --- catalogue ------------------------------------------------------------------------------

    private fun objs(a: JSONArray) = (0 until a.length()).map { a.getJSONObject(it) }
    private fun items(sec: String) = objs(cat.getJSONObject(sec).getJSONArray("items"))
    private fun cats(sec: String) = objs(cat.getJSONObject(sec).getJSONArray("categories"))
    private val live = items("live")
    private val movies = items("movies")
    private val series = items("series")
    private val episodes = series.flatMap { s -> objs(s.getJSONArray("episodes")).map { s to it } }
    private val catName = listOf("live", "movies", "series").flatMap(::cats).associate { it.getString("id") to it.getString("name") }
    private val started = now()
    private val version = AtomicInteger(1)
    @Volatile private var modified = started * 1000
    private val tokens = ConcurrentHashMap<String, String>()   // Stalker token -> MAC

    private fun now() = System.currentTimeMillis() / 1000
    private fun lang(o: JSONObject) = catName[o.getString("cat")].orEmpty().substringBefore('|').trim().lowercase()
    private fun abs(base: String, v: String) = if (v.startsWith("/")) base + v else v
    private fun added(o: JSONObject) = started - (o.getInt("id") % 100) * 86400L
    private fun titleYear(m: JSONObject) = m.getString("name") + (m.optInt("year").takeIf { it > 0 }?.let { " ($it)" } ?: "")
    private fun se(e: JSONObject) = "S%02dE%02d".format(e.getInt("season"), e.getInt("num"))

    init {
        server.executor = pool
        server.createContext("/") { handle(it) }
        server.start()
    }

    override fun close() { server.stop(0); pool.shutdownNow() }

    // --- HTTP -----------------------------------------------------------------------------------

    private class Answer(val status: Int, val type: String, val body: ByteArray, val cache: Boolean = false)
    private fun text(status: Int, s: String, type: String = "text/plain; charset=utf-8") = Answer(status, type, s.toByteArray())
    private fun json(v: Any) = text(200, v.toString(), "application/json; charset=utf-8")

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath
            val q = ex.requestURI.rawQuery
            val target = if (q == null) path else "$path?$q"
            seen += Seen(ex.requestMethod, target, ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.firstOrNull().orEmpty() })
            val rule = rules.firstOrNull { it.match in target && it.take() }
            if (rule != null && rule.cutAfter < 0) return send(ex, text(rule.status, rule.body, rule.type))
            val p = params(q)
            val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port")
            send(ex, route(ex, path, p, base), rule?.cutAfter ?: -1)
        } catch (e: IOException) {
            // A cut body or a client that went away: the server then drops the connection.
            throw e
        } catch (t: Throwable) {
            runCatching { ex.sendResponseHeaders(500, -1) }
        } finally {
            ex.close()
        }
    }

    private fun params(q: String?): Map<String, String> = q.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private val httpDate = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC)

    /** Sends [a]; cacheable answers get ETag/Last-Modified, conditional 304 and byte ranges (206/416). */
    private fun send(ex: HttpExchange, a: Answer, cutAfter: Int = -1) {
        val h = ex.responseHeaders
        h.set("Content-Type", a.type)
        var status = a.status
        var body = a.body
        if (a.cache && status == 200) {
            val crc = CRC32().apply { update(body) }.value
            val etag = "\"${java.lang.Long.toHexString(crc)}-${version.get()}\""
            val lm = httpDate.format(Instant.ofEpochMilli(modified))
            h.set("ETag", etag); h.set("Last-Modified", lm); h.set("Accept-Ranges", "bytes")
            val inm = ex.requestHeaders.getFirst("If-None-Match")
            val ims = ex.requestHeaders.getFirst("If-Modified-Since")?.let {
                runCatching { ZonedDateTime.parse(it, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond() }.getOrNull()
            }
            // Tags compare as exact strings, so a weak W/ tag never matches and the full body
            // follows. HTTP compares If-None-Match weakly, under which W/"x" matches "x". The tag
            // also carries the version, so any earlier tag stops matching after touch().
            val fresh = if (inm != null) inm.split(',').any { it.trim() == etag || it.trim() == "*" }
                else ims != null && modified / 1000 <= ims
            if (fresh) { ex.sendResponseHeaders(304, -1); return }
            val range = ex.requestHeaders.getFirst("Range")
            val ifRange = ex.requestHeaders.getFirst("If-Range")
            val m = range?.let { Regex("^bytes=(\\d*)-(\\d*)$").find(it.trim()) }
            if (m != null && (ifRange == null || ifRange == etag || ifRange == lm)) {
                val (a1, b1) = m.destructured
                val size = body.size.toLong()
                val from = if (a1.isEmpty()) size - (b1.toLongOrNull() ?: 0) else a1.toLong()
                val to = if (a1.isEmpty() || b1.isEmpty()) size - 1 else minOf(b1.toLong(), size - 1)
                if (from < 0 || from >= size || to < from) {
                    h.set("Content-Range", "bytes */$size"); ex.sendResponseHeaders(416, -1); return
                }
                h.set("Content-Range", "bytes $from-$to/$size")
                body = body.copyOfRange(from.toInt(), to.toInt() + 1); status = 206
            }
        }
        if (ex.requestMethod == "HEAD") {
            h.set("Content-Length", body.size.toString()); ex.sendResponseHeaders(status, -1); return
        }
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        // A cut leaves the announced length unmet; closing then drops the connection.
        ex.responseBody.use { it.write(body, 0, if (cutAfter in body.indices) cutAfter else body.size) }
    }

    private fun route(ex: HttpExchange, path: String, p: Map<String, String>, base: String): Answer = when {
        path == "/playlist.m3u" -> Answer(200, M3U, plainM3u(base).toByteArray(), cache = true)
        path == "/epg.xml" -> Answer(200, XML, xmltv(base).toByteArray(), cache = true)
        path == "/get.php" -> account(p)?.let { a ->
            if (!active(a)) text(403, "")
            else Answer(200, M3U, xtreamM3u(base, p.getValue("username"), p.getValue("password")).toByteArray(), cache = true)
        } ?: text(401, "")
        path == "/xmltv.php" -> if (account(p) == null) text(401, "") else Answer(200, XML, xmltv(base).toByteArray(), cache = true)
        path == "/player_api.php" -> playerApi(p, base)
        // Any path under /logo/ or /cover/ gets an image coloured from the path's hash, so a name
        // that no catalogue entry uses still gets 200 instead of the 404 a real image host gives
        // for a missing file.
        path.startsWith("/logo/") || path.startsWith("/cover/") -> Answer(200, "image/png", png(path))
        path.endsWith("/load.php") || path.endsWith("/portal.php") -> portal(ex, p, base)
        path == "/play/live.php" || path == "/play/movie.php" ->
            if (registered(p["mac"]) && p["play_token"].orEmpty().isNotEmpty()) media(p["stream"].orEmpty(), p["extension"]) else text(403, "")
        // These plain-playlist streams need no login, and the utc/lutc catch-up query is never
        // read. A catch-up request therefore gets the same filler as live viewing, where a real
        // archive would start at the requested time.
        path.startsWith("/stream/") -> media(path.substringAfterLast('/'), null)
        else -> xtreamStream(path)
    }

    // --- M3U and XMLTV ----------------------------------------------------------------------------

    private fun extinf(attrs: String, group: String, name: String, url: String) =
        "#EXTINF:-1 $attrs group-title=\"$group\",$name\n$url\n"

    /** The Xtream account's M3U (get.php, m3u_plus, output=ts). */
    private fun xtreamM3u(base: String, u: String, pw: String): String = buildString {
        append("#EXTM3U url-tvg=\"$base/xmltv.php?username=$u&password=$pw\"\n")
        live.forEach { c ->
            val cu = if (c.optInt("archiveDays") > 0) " catchup=\"xc\" catchup-days=\"${c.getInt("archiveDays")}\"" else ""
            append(extinf("tvg-id=\"${c.getString("tvgId")}\" tvg-name=\"${c.getString("name")}\" tvg-logo=\"${abs(base, c.getString("logo"))}\"$cu",
                catName[c.getString("cat")]!!, c.getString("name"), "$base/live/$u/$pw/${c.getInt("id")}.ts"))
        }
        movies.forEach { m ->
            append(extinf("tvg-id=\"\" tvg-name=\"${titleYear(m)}\" tvg-logo=\"${abs(base, m.getString("cover"))}\"",
                catName[m.getString("cat")]!!, titleYear(m), "$base/movie/$u/$pw/${m.getInt("id")}.${m.getString("ext")}"))
        }
        episodes.forEach { (s, e) ->
            val n = "${s.getString("name")} ${se(e)}"
            append(extinf("tvg-id=\"\" tvg-name=\"$n\" tvg-logo=\"${abs(base, s.getString("cover"))}\"",
                catName[s.getString("cat")]!!, n, "$base/series/$u/$pw/${e.getInt("id")}.${e.getString("ext")}"))
        }
    }

    /** The plain playlist: same line-up, own stream paths, guide at /epg.xml, catch-up by appended query. */
    private fun plainM3u(base: String): String = buildString {
        append("#EXTM3U url-tvg=\"$base/epg.xml\"\n")
        live.forEach { c ->
            val cu = if (c.optInt("archiveDays") > 0)
                " catchup=\"append\" catchup-days=\"${c.getInt("archiveDays")}\" catchup-source=\"?utc={utc}&lutc={lutc}\"" else ""
            append(extinf("tvg-id=\"${c.getString("tvgId")}\" tvg-name=\"${c.getString("name")}\" tvg-logo=\"${abs(base, c.getString("logo"))}\"$cu",
                catName[c.getString("cat")]!!, c.getString("name"), "$base/stream/${c.getInt("id")}.ts"))
        }
        movies.forEach { m ->
            append(extinf("tvg-logo=\"${abs(base, m.getString("cover"))}\"", catName[m.getString("cat")]!!, titleYear(m),
                "$base/stream/${m.getInt("id")}.${m.getString("ext")}"))
        }
        episodes.forEach { (s, e) ->
            append(extinf("tvg-logo=\"${abs(base, s.getString("cover"))}\"", catName[s.getString("cat")]!!,
                "${s.getString("name")} ${se(e)}", "$base/stream/${e.getInt("id")}.${e.getString("ext")}"))
        }
        var pad = padding
        while (pad > 0) { append("#").append("-".repeat(98)).append('\n'); pad -= 100 }
    }

    private class Show(val title: String, val start: Long, val stop: Long)

    /** Hour-long programmes from two hours ago to six hours ahead, titles cycling through "shows". */
    private fun shows(c: JSONObject): List<Show> {
        val t = c.getJSONArray("shows")
        val hour = now() / 3600 * 3600
        return (-2 until 6).map { k -> val s = hour + k * 3600L; Show(t.getString(((s / 3600) % t.length()).toInt()), s, s + 3600) }
    }

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun xmltv(base: String): String = buildString {
        val f = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(ZoneOffset.UTC)
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"provider-stub\">\n")
        live.forEach { c ->
            append("<channel id=\"${esc(c.getString("tvgId"))}\"><display-name>${esc(c.getString("name"))}</display-name>")
            append("<icon src=\"${esc(abs(base, c.getString("logo")))}\"/></channel>\n")
        }
        live.forEach { c ->
            val l = lang(c)
            shows(c).forEach { s ->
                append("<programme start=\"${f.format(Instant.ofEpochSecond(s.start))}\" stop=\"${f.format(Instant.ofEpochSecond(s.stop))}\" channel=\"${esc(c.getString("tvgId"))}\">")
                append("<title lang=\"$l\">${esc(s.title)}</title><desc lang=\"$l\">${esc(s.title + " – " + c.getString("name"))}</desc></programme>\n")
            }
        }
        append("</tv>\n")
    }

    // --- Xtream -----------------------------------------------------------------------------------

    private fun account(p: Map<String, String>): JSONObject? = objs(cat.getJSONArray("accounts"))
        .firstOrNull { it.getString("username") == p["username"] && it.getString("password") == p["password"] }
    private fun expiry(a: JSONObject) = started + a.getInt("expDays") * 86400L
    private fun active(a: JSONObject) = a.getString("status") == "Active" && expiry(a) > now()

    private fun playerApi(p: Map<String, String>, base: String): Answer {
        // A panel answers a wrong login with 200 and auth 0.
        val a = account(p) ?: return json(JSONObject().put("user_info", JSONObject().put("auth", 0)))
        val action = p["action"].orEmpty()
        if (action.isEmpty()) return json(accountInfo(a, base))
        if (!active(a)) return json(JSONArray())
        return json(when (action) {
            "get_live_categories" -> categories("live")
            "get_vod_categories" -> categories("movies")
            "get_series_categories" -> categories("series")
            "get_live_streams" -> JSONArray(live.mapIndexed { i, c -> liveRow(c, i, base) })
            "get_vod_streams" -> JSONArray(movies.mapIndexed { i, m -> vodRow(m, i, base) })
            "get_series" -> JSONArray(series.mapIndexed { i, s -> seriesRow(s, i, base) })
            "get_series_info" -> seriesInfo(p["series_id"], base)
            "get_vod_info" -> vodInfo(p["vod_id"], base)
            "get_short_epg", "get_simple_data_table" -> shortEpg(p["stream_id"], p["limit"]?.toIntOrNull() ?: 4, action == "get_short_epg")
            else -> JSONArray()
        })
    }

    private fun accountInfo(a: JSONObject, base: String): JSONObject {
        val hostPort = base.removePrefix("http://")
        return JSONObject()
            .put("user_info", JSONObject().put("username", a.getString("username")).put("password", a.getString("password"))
                .put("message", "").put("auth", 1).put("status", a.getString("status")).put("exp_date", expiry(a).toString())
                .put("is_trial", "0").put("active_cons", "0").put("created_at", (started - 365 * 86400L).toString())
                .put("max_connections", "1").put("allowed_output_formats", JSONArray(listOf("m3u8", "ts"))))
            .put("server_info", JSONObject().put("url", hostPort.substringBefore(':')).put("port", hostPort.substringAfter(':', "80"))
                .put("https_port", "").put("server_protocol", "http").put("rtmp_port", "").put("timezone", "UTC")
                .put("timestamp_now", now()).put("time_now", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.now())))
    }

    private fun categories(sec: String) = JSONArray(cats(sec).map {
        JSONObject().put("category_id", it.getString("id")).put("category_name", it.getString("name")).put("parent_id", 0)
    })

    private fun liveRow(c: JSONObject, i: Int, base: String) = JSONObject()
        .put("num", i + 1).put("name", c.getString("name")).put("stream_type", "live").put("stream_id", c.getInt("id"))
        .put("stream_icon", abs(base, c.getString("logo"))).put("epg_channel_id", c.getString("tvgId")).put("added", added(c).toString())
        .put("category_id", c.getString("cat")).put("category_ids", JSONArray(listOf(c.getString("cat").toInt()))).put("custom_sid", "")
        .put("tv_archive", if (c.optInt("archiveDays") > 0) 1 else 0).put("direct_source", "").put("tv_archive_duration", c.optInt("archiveDays"))

    private fun vodRow(m: JSONObject, i: Int, base: String) = JSONObject()
        .put("num", i + 1).put("name", m.getString("name")).put("title", m.getString("name")).put("year", m.optInt("year").toString())
        .put("stream_type", "movie").put("stream_id", m.getInt("id")).put("stream_icon", abs(base, m.getString("cover")))
        .put("rating", m.optDouble("rating").toString()).put("rating_5based", m.optDouble("rating") / 2).put("added", added(m).toString())
        .put("category_id", m.getString("cat")).put("category_ids", JSONArray(listOf(m.getString("cat").toInt())))
        .put("container_extension", m.getString("ext")).put("custom_sid", "").put("direct_source", "")

    private fun seriesRow(s: JSONObject, i: Int, base: String) = JSONObject()
        .put("num", i + 1).put("name", s.getString("name")).put("title", s.getString("name")).put("year", s.optInt("year").toString())
        .put("series_id", s.getInt("id")).put("cover", abs(base, s.getString("cover"))).put("plot", s.optString("plot"))
        .put("cast", "").put("director", "").put("genre", s.optString("genre")).put("releaseDate", "${s.optInt("year")}-01-01")
        .put("last_modified", added(s).toString()).put("rating", s.optDouble("rating").toString()).put("rating_5based", s.optDouble("rating") / 2)
        .put("backdrop_path", JSONArray(listOf(abs(base, s.getString("cover"))))).put("youtube_trailer", "").put("episode_run_time", "45")
        .put("category_id", s.getString("cat")).put("category_ids", JSONArray(listOf(s.getString("cat").toInt())))

    private fun seriesInfo(id: String?, base: String): JSONObject {
        val s = series.firstOrNull { it.getInt("id").toString() == id }
            ?: return JSONObject().put("seasons", JSONArray()).put("info", JSONArray()).put("episodes", JSONArray())
        val eps = objs(s.getJSONArray("episodes")).groupBy { it.getInt("season") }
        val byS = JSONObject()
        eps.forEach { (n, list) ->
            byS.put(n.toString(), JSONArray(list.map { e ->
                JSONObject().put("id", e.getInt("id").toString()).put("episode_num", e.getInt("num"))
                    .put("title", "${s.getString("name")} - ${se(e)} - ${e.getString("title")}").put("container_extension", e.getString("ext"))
                    .put("info", JSONObject().put("movie_image", abs(base, s.getString("cover"))).put("plot", e.getString("title"))
                        .put("duration_secs", 2700).put("duration", "00:45:00").put("rating", s.optDouble("rating")))
                    .put("custom_sid", "").put("added", added(s).toString()).put("season", n).put("direct_source", "")
            }))
        }
        return JSONObject()
            .put("seasons", JSONArray(eps.map { (n, l) -> JSONObject().put("season_number", n).put("name", "Season $n").put("episode_count", l.size) }))
            .put("info", seriesRow(s, 0, base).apply { remove("num") })
            .put("episodes", byS)
    }

    private fun vodInfo(id: String?, base: String): JSONObject {
        val m = movies.firstOrNull { it.getInt("id").toString() == id }
            ?: return JSONObject().put("info", JSONArray()).put("movie_data", JSONArray())
        val min = m.optInt("minutes")
        return JSONObject()
            .put("info", JSONObject().put("name", m.getString("name")).put("o_name", m.getString("name"))
                .put("movie_image", abs(base, m.getString("cover"))).put("cover_big", abs(base, m.getString("cover")))
                .put("releasedate", "${m.optInt("year")}-01-01").put("youtube_trailer", "").put("director", "").put("actors", "").put("cast", "")
                .put("description", m.optString("plot")).put("plot", m.optString("plot")).put("genre", m.optString("genre"))
                .put("backdrop_path", JSONArray(listOf(abs(base, m.getString("cover"))))).put("duration_secs", min * 60)
                .put("duration", "%02d:%02d:00".format(min / 60, min % 60)).put("rating", m.optDouble("rating").toString()).put("tmdb_id", ""))
            .put("movie_data", JSONObject().put("stream_id", m.getInt("id")).put("name", m.getString("name")).put("added", added(m).toString())
                .put("category_id", m.getString("cat")).put("container_extension", m.getString("ext")).put("custom_sid", "").put("direct_source", ""))
    }

    /** get_short_epg: the next [limit] programmes; get_simple_data_table: the whole window. Titles base64 as the API sends them. */
    private fun shortEpg(id: String?, limit: Int, short: Boolean): JSONObject {
        val c = live.firstOrNull { it.getInt("id").toString() == id } ?: return JSONObject().put("epg_listings", JSONArray())
        val f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val b64 = { s: String -> Base64.getEncoder().encodeToString(s.toByteArray()) }
        val list = shows(c).let { l -> if (short) l.filter { it.stop > now() }.take(limit) else l }
        return JSONObject().put("epg_listings", JSONArray(list.map { s ->
            JSONObject().put("id", "${c.getInt("id")}${s.start}").put("epg_id", c.getInt("id").toString()).put("title", b64(s.title))
                .put("lang", lang(c)).put("start", f.format(Instant.ofEpochSecond(s.start))).put("end", f.format(Instant.ofEpochSecond(s.stop)))
                .put("description", b64(s.title + " – " + c.getString("name"))).put("channel_id", c.getString("tvgId"))
                .put("start_timestamp", s.start.toString()).put("stop_timestamp", s.stop.toString()).put("stream_id", c.getInt("id").toString())
        }))
    }

    /** /live|movie|series/U/P/ID.ext and /timeshift/U/P/duration/start/ID.ts. */
    private fun xtreamStream(path: String): Answer {
        val seg = path.trim('/').split('/')
        val kinds = setOf("live", "movie", "series", "timeshift")
        if (seg.size < 4 || seg[0] !in kinds) return text(404, "")
        val a = account(mapOf("username" to seg[1], "password" to seg[2])) ?: return text(401, "")
        if (!active(a)) return text(403, "")
        val id = seg.last().substringBefore('.').toIntOrNull()
        // For /timeshift/U/P/duration/start/ID.ts only the account and the live channel id are
        // checked. Duration and start are ignored, so every archive request gets the live filler,
        // where a panel serves the recording from that start for that duration.
        val pool = when (seg[0]) { "movie" -> movies; "series" -> episodes.map { it.second }; else -> live }
        return if (pool.any { it.getInt("id") == id }) media(seg.last(), null) else text(404, "")
    }

    /** A few KB standing in for the stream: MPEG-TS null packets for .ts, an ftyp box for files. */
    private fun media(file: String, ext: String?): Answer {
        val id = file.substringBefore('.').toIntOrNull()
        val known = (live + movies + episodes.map { it.second }).any { it.getInt("id") == id }
        if (!known) return text(404, "")
        val e = (ext ?: file.substringAfterLast('.', "ts")).lowercase()
        if (e == "ts") return Answer(200, "video/mp2t", ByteArray(188 * 20) { i ->
            when (i % 188) { 0 -> 0x47; 1 -> 0x1F; 2 -> 0xFF.toByte().toInt(); 3 -> 0x10; else -> 0xFF.toByte().toInt() }.toByte()
        }, cache = true)
        return Answer(200, "audio/wav", wav(120), cache = true)
    }

    /** Films and episodes: [seconds] of silence as a RIFF/WAVE file (8 kHz mono G.711 A-law), so the
     *  player learns a duration and can seek; no renderer here decodes A-law, so time stands still. */
    private fun wav(seconds: Int): ByteArray {
        fun le(v: Int, n: Int) = ByteArray(n) { (v shr (8 * it)).toByte() }
        val data = 8000 * seconds
        return "RIFF".toByteArray() + le(36 + data, 4) + "WAVEfmt ".toByteArray() + le(16, 4) + le(6, 2) + le(1, 2) +
            le(8000, 4) + le(8000, 4) + le(1, 2) + le(8, 2) + "data".toByteArray() + le(data, 4) + ByteArray(data) { 0xD5.toByte() }
    }

    /** A 16x16 PNG in one colour picked from [seed]. */
    private fun png(seed: String): ByteArray {
        fun chunk(type: String, data: ByteArray): ByteArray {
            val td = type.toByteArray() + data
            val crc = CRC32().apply { update(td) }.value.toInt()
            return int4(data.size) + td + int4(crc)
        }
        val rgb = seed.hashCode()
        val raw = ByteArrayOutputStream()
        repeat(16) { raw.write(0); repeat(16) { raw.write(rgb shr 16); raw.write(rgb shr 8); raw.write(rgb) } }
        val z = Deflater().run { setInput(raw.toByteArray()); finish(); val b = ByteArray(2048); val n = deflate(b); end(); b.copyOf(n) }
        return byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10) +
            chunk("IHDR", int4(16) + int4(16) + byteArrayOf(8, 2, 0, 0, 0)) + chunk("IDAT", z) + chunk("IEND", ByteArray(0))
    }
    private fun int4(v: Int) = byteArrayOf((v shr 24).toByte(), (v shr 16).toByte(), (v shr 8).toByte(), v.toByte())

    // --- Stalker portal -------------------------------------------------------------------------

    private fun registered(mac: String?) =
        (0 until cat.getJSONArray("macs").length()).any { cat.getJSONArray("macs").getString(it).equals(mac, true) }

    /** The MAC from the "mac=" cookie, URL-decoded. */
    private fun cookieMac(ex: HttpExchange): String? = ex.requestHeaders.getFirst("Cookie")?.split(';')
        ?.map { it.trim() }?.firstOrNull { it.startsWith("mac=") }?.let { URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun js(v: Any) = json(JSONObject().put("js", v))

    private fun portal(ex: HttpExchange, p: Map<String, String>, base: String): Answer {
        val mac = cookieMac(ex).orEmpty()
        // A request without a type is taken as vod, the portal's default list.
        val type = p["type"].orEmpty().ifEmpty { "vod" }
        val call = if (p["action"] == "create_link") "create_link" else "$type/${p["action"]}"
        if (call == "stb/handshake") {
            val t = UUID.randomUUID().toString().replace("-", "").uppercase()
            tokens[t] = mac
            return js(JSONObject().put("token", t).put("random", ""))
        }
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        if (token.isNullOrEmpty() || !tokens[token].equals(mac, true)) return text(200, "Authorization failed.")
        // An unregistered device gets a session but nothing to watch, as portals do.
        val ok = registered(mac)
        fun list(rows: List<JSONObject>) = if (ok) rows else emptyList()
        return when (call) {
            "stb/get_profile" -> js(JSONObject().put("id", if (ok) 1 else 0).put("name", "STB").put("mac", mac).put("status", if (ok) 0 else 1)
                .put("stb_type", "MAG250").put("blocked", if (ok) "0" else "1"))
            "itv/get_genres" -> js(genres("live", ok))
            "vod/get_categories" -> js(genres("movies", ok))
            "series/get_categories" -> js(genres("series", ok))
            "itv/get_all_channels" -> js(JSONObject().put("total_items", list(live).size).put("max_page_items", list(live).size)
                .put("data", JSONArray(list(live).mapIndexed { i, c -> channel(c, i, base) })))
            "itv/get_ordered_list" -> page(list(live.filter { p["genre"] in listOf(null, "", "*", it.getString("cat")) })
                .mapIndexed { i, c -> channel(c, i, base) }, p)
            "vod/get_ordered_list", "series/get_ordered_list" -> {
                val mid = p["movie_id"].orEmpty()
                val catOk = { o: JSONObject -> p["category"] in listOf(null, "", "*", o.getString("cat")) }
                when {
                    mid.isNotEmpty() -> page(list(seasonRows(mid, p["season_id"].orEmpty())), p)
                    type == "vod" -> page(list(movies.filter(catOk)).map { movieRow(it, base) }, p)
                    else -> page(list(series.filter(catOk)).map { seriesStb(it, base) }, p)
                }
            }
            "create_link" ->
                if (ok) js(link(p["cmd"].orEmpty(), p["series"].orEmpty(), mac, base)) else js(JSONObject().put("cmd", "").put("error", "nothing_to_play"))
            else -> js(JSONArray())
        }
    }

    private fun genres(sec: String, ok: Boolean) = JSONArray((listOf(JSONObject().put("id", "*").put("title", "All")) +
        (if (ok) cats(sec) else emptyList()).map { JSONObject().put("id", it.getString("id")).put("title", it.getString("name")) }))

    private fun page(rows: List<JSONObject>, p: Map<String, String>): Answer {
        val per = pageSize.coerceAtLeast(1)
        val n = (p["p"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val from = ((n - 1) * per).coerceAtMost(rows.size)
        return js(JSONObject().put("total_items", rows.size).put("max_page_items", per).put("selected_item", 0).put("cur_page", n)
            .put("data", JSONArray(rows.subList(from, minOf(rows.size, from + per)))))
    }

    private fun channel(c: JSONObject, i: Int, base: String) = JSONObject()
        .put("id", c.getInt("id").toString()).put("name", c.getString("name")).put("number", (i + 1).toString())
        .put("cmd", "ffmpeg http://localhost/ch/${c.getInt("id")}_").put("tv_genre_id", c.getString("cat"))
        .put("logo", abs(base, c.getString("logo"))).put("xmltv_id", c.getString("tvgId"))
        .put("tv_archive", if (c.optInt("archiveDays") > 0) 1 else 0).put("tv_archive_duration", c.optInt("archiveDays") * 24)

    private fun movieRow(m: JSONObject, base: String) = JSONObject()
        .put("id", m.getInt("id").toString()).put("name", m.getString("name")).put("o_name", m.getString("name"))
        .put("year", m.optInt("year").toString()).put("description", m.optString("plot")).put("screenshot_uri", abs(base, m.getString("cover")))
        .put("rating_imdb", m.optDouble("rating").toString()).put("genres_str", m.optString("genre")).put("time", m.optInt("minutes").toString())
        .put("added", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.ofEpochSecond(added(m))))
        .put("category_id", m.getString("cat")).put("cmd", "/media/file_${m.getInt("id")}.mpg").put("is_series", "0")

    private fun seriesStb(s: JSONObject, base: String) = movieRow(s, base)
        .put("time", "45").put("is_series", "1").put("cmd", "/media/file_${s.getInt("id")}.mpg")

    /** movie_id with season_id 0: the seasons (each listing its episode numbers); with a season id: its episodes. */
    private fun seasonRows(movieId: String, seasonId: String): List<JSONObject> {
        val s = series.firstOrNull { it.getInt("id").toString() == movieId } ?: return emptyList()
        val eps = objs(s.getJSONArray("episodes")).groupBy { it.getInt("season") }
        val word = if (lang(s) == "de") "Staffel" else "Season"
        if (seasonId.isEmpty() || seasonId == "0") return eps.map { (n, l) ->
            JSONObject().put("id", "$movieId:$n").put("name", "$word $n").put("is_season", true).put("season_number", n)
                .put("series", JSONArray(l.map { it.getInt("num") })).put("cmd", "/media/file_${movieId}_$n.mpg")
        }
        val n = seasonId.substringAfter(':').toIntOrNull()
        return eps[n].orEmpty().map { e ->
            JSONObject().put("id", e.getInt("id").toString()).put("name", "Episode ${e.getInt("num")}").put("series_number", e.getInt("num"))
                .put("is_episode", true).put("cmd", "/media/file_${e.getInt("id")}.mpg")
        }
    }

    /** create_link: a channel cmd (/ch/ID), a file (file_ID) or a season file with its episode number (file_SERIES_SEASON + series). */
    private fun link(cmd: String, seriesNo: String, mac: String, base: String): JSONObject {
        // The token made here is never stored, and play/live.php and play/movie.php only test that
        // play_token is non-empty. Any value therefore plays, where a portal issues the token to
        // be checked on playback.
        val t = UUID.randomUUID().toString().take(8)
        val m = URLEncoder.encode(mac, "UTF-8")
        Regex("/ch/(\\d+)").find(cmd)?.let { r ->
            val id = r.groupValues[1].toInt()
            if (live.any { it.getInt("id") == id })
                return JSONObject().put("id", id).put("cmd", "ffmpeg $base/play/live.php?mac=$m&stream=$id&extension=ts&play_token=$t").put("error", "")
        }
        val f = Regex("file_(\\d+)(?:_(\\d+))?").find(cmd)
        val id = when {
            f == null -> null
            f.groupValues[2].isNotEmpty() -> episodes.firstOrNull { (s, e) ->
                s.getInt("id").toString() == f.groupValues[1] && e.getInt("season").toString() == f.groupValues[2] && e.getInt("num").toString() == seriesNo
            }?.second
            else -> (movies + episodes.map { it.second }).firstOrNull { it.getInt("id").toString() == f.groupValues[1] }
        }
        return if (id == null) JSONObject().put("cmd", "").put("error", "nothing_to_play")
        else JSONObject().put("id", id.getInt("id")).put("error", "")
            .put("cmd", "ffmpeg $base/play/movie.php?mac=$m&stream=${id.getInt("id")}.${id.optString("ext", "mp4")}&play_token=$t&type=movie")
    }

    companion object {
        private const val M3U = "audio/x-mpegurl; charset=utf-8"
        private const val XML = "application/xml; charset=utf-8"

        /** Starts a stand-in on 127.0.0.1:[port] (0 = any free port) serving [catalogue] (default: stubs/provider/catalogue.json). */
        fun start(port: Int = 0, catalogue: File? = null): ProviderStub = ProviderStub(JSONObject(load(catalogue)), port)

        private fun load(f: File?): String = f?.readText()
            ?: System.getProperty("provider.catalogue")?.let { File(it).readText() }
            ?: ProviderStub::class.java.getResource("/provider/catalogue.json")?.readText()
            ?: listOf("stubs/provider/catalogue.json", "../stubs/provider/catalogue.json").map(::File).firstOrNull { it.isFile }?.readText()
            ?: error("catalogue.json not found")
    }
}

/** For the start command: `ProviderStubKt [port] [catalogue.json]`; runs until the process ends. */
fun main(args: Array<String>) {
    val s = ProviderStub.start(args.getOrNull(0)?.toInt() ?: 8080, args.getOrNull(1)?.let(::File))
    Runtime.getRuntime().addShutdownHook(Thread { s.close() })
    println("M3U:     ${s.playlistUrl}")
    println("Xtream:  ${s.baseUrl}  user demo  password demo  (${s.xtreamUrl()})")
    println("Stalker: ${s.stalkerPortal}  MAC ${s.mac}")
    Thread.sleep(Long.MAX_VALUE)
}

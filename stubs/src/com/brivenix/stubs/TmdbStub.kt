/*
 * Stand-in for the film metadata services the app names (TMDb on api.themoviedb.org with its
 * images on image.tmdb.org, and OMDb on www.omdbapi.com), written from the app's own clients
 * (MetaRepo, MetaRepoSeason, CreditsRepo, PersonRepo, Trending, KeyCheck), not from any API text.
 * It answers through HttpsFront from the small data set in stubs/tmdb/titles.json: title search
 * with an optional year, details with external ids and videos, credits, similar titles, seasons
 * with their episodes, people with their combined credits (built from the titles' credits),
 * trending pages, OMDb by title or IMDb id and per season, and generated PNG images. A key other
 * than [key] gets 401, as the clients expect. Tests steer failures with fail() and read requests().
 */
package com.brivenix.stubs

import com.sun.net.httpserver.HttpExchange
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.net.URLDecoder
import java.text.Normalizer
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

class TmdbStub private constructor(private val key: String, data: JSONObject) : Closeable {
    private fun objs(a: JSONArray?) = (0 until (a?.length() ?: 0)).map { a!!.getJSONObject(it) }
    private val movies = objs(data.getJSONArray("movie"))
    private val shows = objs(data.getJSONArray("tv"))
    private val people = objs(data.getJSONArray("people")).associateBy { it.getInt("id") }

    /** Every request as host + path?query, in arrival order. */
    val seen = ConcurrentLinkedQueue<String>()
    fun requests(match: String = ""): List<String> = seen.filter { match in it }

    private class Rule(val match: String, val status: Int, val left: AtomicInteger)
    private val rules = CopyOnWriteArrayList<Rule>()
    /** Requests containing [match] answer [status] with an empty body ([times] < 0: always). */
    fun fail(match: String, status: Int, times: Int = -1) { rules += Rule(match, status, AtomicInteger(times)) }

    init {
        HttpsFront.register("api.themoviedb.org") { serve(it, ::tmdb) }
        HttpsFront.register("www.omdbapi.com") { serve(it, ::omdb) }
        // Every path on the image host gets the same 4×6 PNG with status 200, whatever the size
        // segment or file name, whereas the real image host serves the stored image at the
        // requested size.
        HttpsFront.register("image.tmdb.org") { serve(it) { _, _ -> Triple(200, "image/png", png) } }
    }

    override fun close() { listOf("api.themoviedb.org", "www.omdbapi.com", "image.tmdb.org").forEach(HttpsFront::unregister) }

    private fun serve(ex: HttpExchange, answer: (String, Map<String, String>) -> Triple<Int, String, Any>) {
        val path = ex.requestURI.rawPath
        val q = ex.requestURI.rawQuery
        val target = ex.requestHeaders.getFirst("Host").orEmpty().substringBefore(':') + path + (q?.let { "?$it" } ?: "")
        seen += target
        val rule = rules.firstOrNull { it.match in target && (it.left.get() < 0 || it.left.getAndUpdate { n -> if (n > 0) n - 1 else n } > 0) }
        val (status, type, body) = if (rule != null) Triple(rule.status, "text/plain", "") else answer(path, params(q))
        val bytes = if (body is ByteArray) body else body.toString().toByteArray()
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    private fun params(q: String?) = q.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun ok(v: Any) = Triple<Int, String, Any>(200, "application/json;charset=utf-8", v.toString())
    private fun status(code: Int, msg: String) = Triple<Int, String, Any>(code, "application/json;charset=utf-8",
        JSONObject().put("success", false).put("status_code", if (code == 401) 7 else 34).put("status_message", msg).toString())

    private fun norm(s: String) = Normalizer.normalize(s.lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "")
        .replace(Regex("[^\\p{L}\\p{N}]+"), " ").trim()
    private fun isTv(o: JSONObject) = o.has("name")
    private fun name(o: JSONObject) = o.optString(if (isTv(o)) "name" else "title")
    private fun date(o: JSONObject) = o.optString(if (isTv(o)) "first_air_date" else "release_date")
    private fun byId(tv: Boolean, id: Int?) = (if (tv) shows else movies).firstOrNull { it.getInt("id") == id }

    /** The short form of a title, as search, similar, trending and credits list it. */
    private fun brief(o: JSONObject) = JSONObject().apply {
        val tv = isTv(o)
        for (f in listOf("id", "vote_average", "vote_count", "original_language", "overview"))
            put(f, o.get(f))
        put(if (tv) "name" else "title", name(o)); put(if (tv) "original_name" else "original_title", o.optString(if (tv) "original_name" else "original_title"))
        put(if (tv) "first_air_date" else "release_date", date(o))
        put("genre_ids", JSONArray(arrs(o.getJSONArray("genres")).map { it.getInt(0) }))
        put("poster_path", "/poster${o.getInt("id")}.png"); put("backdrop_path", "/backdrop${o.getInt("id")}.png")
        if (tv) put("origin_country", JSONArray(strs(o.optJSONArray("countries"))))
    }
    private fun arrs(a: JSONArray) = (0 until a.length()).map { a.getJSONArray(it) }
    private fun strs(a: JSONArray?) = (0 until (a?.length() ?: 0)).map { a!!.getString(it) }

    private fun tmdb(path: String, p: Map<String, String>): Triple<Int, String, Any> {
        // Only the api_key query parameter is checked here, so a request that authenticates to
        // TMDb with a bearer token in the Authorization header, which the real v3 API accepts,
        // gets 401 from this stub.
        if (p["api_key"] != key) return status(401, "Invalid API key: You must be granted a valid key.")
        val parts = path.removePrefix("/3/").split('/')
        return when {
            // The configuration answer carries only images.secure_base_url, while TMDb's real
            // configuration also lists base_url and the available poster, backdrop, profile and
            // still sizes.
            parts[0] == "configuration" -> ok(JSONObject().put("images", JSONObject().put("secure_base_url", "https://image.tmdb.org/t/p/")))
            parts[0] == "search" && parts.size == 2 -> {
                val q = norm(p["query"].orEmpty())
                val year = p["year"]
                // Search matches by substring on the lowercased, accent-stripped title or original
                // title and always returns a single page with no total_pages field, unlike TMDb's
                // ranked search, which pages results twenty at a time and reports total_pages.
                val hits = (if (parts[1] == "tv") shows else movies).filter { o ->
                    q.isNotEmpty() && (q in norm(name(o)) || q in norm(o.optString(if (isTv(o)) "original_name" else "original_title"))) &&
                        (year == null || date(o).startsWith(year))
                }
                ok(JSONObject().put("page", 1).put("total_results", hits.size).put("results", JSONArray(hits.map(::brief))))
            }
            parts[0] == "trending" && parts.size == 3 -> {
                // The time window in parts[2] is ignored, so day and week give the same ranking,
                // by vote_count here, whereas TMDb returns different lists for the two windows.
                val all = (if (parts[1] == "tv") shows else movies).sortedByDescending { it.getInt("vote_count") }
                val page = p["page"]?.toIntOrNull() ?: 1
                val pages = (all.size + 19) / 20
                ok(JSONObject().put("page", page).put("total_pages", pages)
                    .put("results", JSONArray(all.drop((page - 1) * 20).take(20).map(::brief))))
            }
            parts[0] == "person" && parts.size == 2 -> person(parts[1].toIntOrNull(), p)
            parts[0] == "movie" || parts[0] == "tv" -> {
                val o = byId(parts[0] == "tv", parts.getOrNull(1)?.toIntOrNull())
                    ?: return status(404, "The resource you requested could not be found.")
                when (parts.getOrNull(2)) {
                    null -> ok(details(o, p))
                    "credits" -> ok(JSONObject().put("id", o.getInt("id"))
                        .put("cast", JSONArray(objs2(o, "cast").map { (pid, role) -> personRef(pid).put("character", role) }))
                        .put("crew", JSONArray(objs2(o, "crew").map { (pid, job) -> personRef(pid).put("job", job) })))
                    "similar" -> ok(JSONObject().put("page", 1).put("results", JSONArray(o.getJSONArray("similar").let { a ->
                        (0 until a.length()).mapNotNull { byId(isTv(o), a.getInt(it)) }.map(::brief) })))
                    "season" -> o.optJSONArray("seasons")?.let { objs(it) }?.firstOrNull { it.getInt("season_number") == parts.getOrNull(3)?.toIntOrNull() }
                        ?.let { s -> ok(JSONObject().put("season_number", s.getInt("season_number")).put("name", s.getString("name"))
                            .put("episodes", JSONArray(objs(s.getJSONArray("episodes")).map { e ->
                                JSONObject(e.toString()).apply { remove("imdbRating"); put("still_path", "/still${o.getInt("id")}_${s.getInt("season_number")}_${e.getInt("episode_number")}.png") }
                            }))) }
                        ?: status(404, "The resource you requested could not be found.")
                    else -> status(404, "The resource you requested could not be found.")
                }
            }
            else -> status(404, "The resource you requested could not be found.")
        }
    }

    /** (person id, role) pairs of a title's cast or crew. */
    private fun objs2(o: JSONObject, f: String): List<Pair<Int, String>> = o.optJSONArray(f)?.let { a ->
        (0 until a.length()).map { a.getJSONArray(it).let { e -> e.getInt(0) to e.getString(1) } }
    }.orEmpty()

    private fun personRef(id: Int) = JSONObject().put("id", id).put("name", people[id]?.getString("name"))
        .put("profile_path", people[id]?.opt("profile_path") ?: JSONObject.NULL)

    private fun details(o: JSONObject, p: Map<String, String>) = JSONObject(brief(o).toString()).apply {
        val tv = isTv(o)
        remove("genre_ids")
        put("genres", JSONArray(arrs(o.getJSONArray("genres")).map { JSONObject().put("id", it.getInt(0)).put("name", it.getString(1)) }))
        if (tv) {
            val seasons = objs(o.getJSONArray("seasons"))
            put("number_of_seasons", seasons.size)
            put("episode_run_time", o.getJSONArray("episode_run_time"))
            put("seasons", JSONArray(seasons.map { s ->
                JSONObject().put("season_number", s.getInt("season_number")).put("name", s.getString("name"))
                    .put("episode_count", s.getJSONArray("episodes").length())
            }))
        } else {
            put("runtime", o.getInt("runtime")); put("imdb_id", o.getString("imdb_id"))
            put("production_countries", JSONArray(strs(o.getJSONArray("countries")).map { JSONObject().put("iso_3166_1", it) }))
        }
        val extra = p["append_to_response"].orEmpty().split(',')
        if ("external_ids" in extra) put("external_ids", JSONObject().put("imdb_id", o.getString("imdb_id")))
        if ("videos" in extra) put("videos", JSONObject().put("results", JSONArray(listOfNotNull(o.optString("trailer").takeIf { it.isNotEmpty() }?.let {
            JSONObject().put("site", "YouTube").put("type", "Trailer").put("key", it).put("iso_639_1", o.getString("original_language"))
        }))))
    }

    private fun person(id: Int?, p: Map<String, String>): Triple<Int, String, Any> {
        val who = people[id] ?: return status(404, "The resource you requested could not be found.")
        val out = JSONObject(who.toString())
        if ("combined_credits" in p["append_to_response"].orEmpty().split(',')) {
            fun credits(f: String) = JSONArray((movies + shows).flatMap { o ->
                objs2(o, f).filter { it.first == id }.map { (_, role) ->
                    brief(o).put("media_type", if (isTv(o)) "tv" else "movie").put(if (f == "cast") "character" else "job", role)
                }
            })
            out.put("combined_credits", JSONObject().put("cast", credits("cast")).put("crew", credits("crew")))
        }
        return ok(out)
    }

    private fun omdb(path: String, p: Map<String, String>): Triple<Int, String, Any> {
        if (p["apikey"] != key) return Triple(401, "application/json", JSONObject().put("Response", "False").put("Error", "Invalid API key!").toString())
        val all = movies + shows
        val o = when {
            p["i"] != null -> all.firstOrNull { it.optString("imdb_id") == p["i"] }
            p["t"] != null -> all.firstOrNull { t ->
                norm(name(t)) == norm(p["t"]!!) && (p["type"] == null || (p["type"] == "series") == isTv(t)) &&
                    (p["y"] == null || date(t).startsWith(p["y"]!!))
            }
            else -> null
        }
        val notFound = JSONObject().put("Response", "False").put("Error", if (isTvType(p)) "Series or episode not found!" else "Movie not found!")
        if (o == null || !o.has("omdb")) return ok(notFound)
        val season = p["Season"]?.toIntOrNull()
        if (season != null) {
            val s = objs(o.optJSONArray("seasons")).firstOrNull { it.getInt("season_number") == season } ?: return ok(notFound)
            return ok(JSONObject().put("Title", name(o)).put("Season", "$season").put("Response", "True")
                .put("Episodes", JSONArray(objs(s.getJSONArray("episodes")).map { e ->
                    JSONObject().put("Title", e.getString("name")).put("Episode", "${e.getInt("episode_number")}")
                        .put("imdbRating", e.optString("imdbRating", "N/A"))
                })))
        }
        val r = o.getJSONObject("omdb")
        val runtime = if (isTv(o)) o.getJSONArray("episode_run_time").optInt(0) else o.getInt("runtime")
        // The title lookup returns a subset of OMDb's fields (no Rated, Released, Director,
        // Actors, Poster and so on), and Rotten Tomatoes is always included in Ratings, whereas
        // OMDb leaves out rating sources it has no value for.
        return ok(JSONObject().put("Title", name(o)).put("Year", date(o).take(4)).put("Type", if (isTv(o)) "series" else "movie")
            .put("Runtime", "$runtime min").put("Genre", arrs(o.getJSONArray("genres")).joinToString(", ") { it.getString(1) })
            .put("Plot", o.optString("overview").ifEmpty { "N/A" }).put("imdbRating", r.getString("imdbRating"))
            .put("imdbID", o.getString("imdb_id"))
            .put("Ratings", JSONArray().put(JSONObject().put("Source", "Internet Movie Database").put("Value", r.getString("imdbRating") + "/10"))
                .put(JSONObject().put("Source", "Rotten Tomatoes").put("Value", r.getString("rt"))))
            .put("Response", "True"))
    }
    private fun isTvType(p: Map<String, String>) = p["type"] == "series" || p["Season"] != null

    companion object {
        /** A small PNG for every image path (the app only shows it). */
        private val png: ByteArray = ByteArrayOutputStream().also {
            ImageIO.write(BufferedImage(4, 6, BufferedImage.TYPE_INT_RGB).apply { for (x in 0 until 4) for (y in 0 until 6) setRGB(x, y, 0x335577) }, "png", it)
        }.toByteArray()

        /** Starts answering the three hosts; only [key] is accepted as api_key / apikey. */
        fun start(key: String = "stubkey42", data: String? = null): TmdbStub = TmdbStub(key, JSONObject(
            data ?: TmdbStub::class.java.getResource("/tmdb/titles.json")?.readText()
                ?: listOf("stubs/tmdb/titles.json", "../stubs/tmdb/titles.json").map(::File).first { it.isFile }.readText()
        ))
    }
}

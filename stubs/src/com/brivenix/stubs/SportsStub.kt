/*
 * Stand-in for the sports API the app's SportData client names (site.api.espn.com, path
 * /apis/site/v2/sports/<sport>/<league>/...), written from what the app's clients send and read
 * (SportData, SportMatch, SportStandings, SportNews, SportTeamData). It answers on HttpsFront from
 * the data in stubs/sports/leagues.json: scoreboard?dates=yyyyMMdd keeps the events of that day in
 * the JVM's default zone, the day the app asks for (event times are minutes from now),
 * summary?event=id finds one event, standings builds the table, news lists articles,
 * teams/<id>/roster lists a squad. Unknown leagues get empty lists.
 * Tests change a score with setScore.
 */
package com.brivenix.stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Answers requests for the registered host from a JSON file rather than from live games. The
 * answer method routes each path under the sports prefix by its third segment to a builder that
 * reshapes file records into the response shape. The send method writes the reply and then logs
 * the URI. The start method has to run before any request arrives, because the data and the time
 * base it sets are read on every answer.
 */
object SportsStub {
    const val HOST = "site.api.espn.com"
    private const val ROOT = "/apis/site/v2/sports/"
    private lateinit var data: JSONObject
    private var base = 0L
    private val scores = ConcurrentHashMap<String, Pair<String, String>>()
    /** Requests answered so far (logged once the answer is out). */
    val requests = java.util.concurrent.CopyOnWriteArrayList<String>()

    /** Loads the data afresh (event times count from now) and registers the host. */
    fun start() {
        data = JSONObject(File("stubs/sports/leagues.json").readText())
        base = System.currentTimeMillis()
        scores.clear(); requests.clear()
        HttpsFront.register(HOST) { ex -> answer(ex) }
    }

    fun stop() = HttpsFront.unregister(HOST)

    /** Sets the score of event [id] as the next answers report it. */
    fun setScore(id: String, home: String, away: String) { scores[id] = home to away }

    private fun answer(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val q = (ex.requestURI.rawQuery ?: "").split("&").mapNotNull {
            val kv = it.split("=", limit = 2); if (kv.size == 2) kv[0] to kv[1] else null
        }.toMap()
        if (!path.startsWith(ROOT)) return send(ex, 404, null)
        val parts = path.removePrefix(ROOT).split("/")
        if (parts.size < 3) return send(ex, 404, null)
        val lg = parts[0] + "/" + parts[1]
        val league = data.optJSONObject(lg) ?: JSONObject()
        val body = when {
            parts[2] == "scoreboard" -> scoreboard(league, q["dates"])
            parts[2] == "summary" -> summary(league, q["event"] ?: "") ?: return send(ex, 404, null)
            parts[2] == "standings" -> standings(league)
            parts[2] == "news" -> JSONObject().put("articles", JSONArray(objs(league.optJSONArray("news")).map {
                JSONObject().put("headline", it.getString("headline")).put("description", it.optString("description"))
                    .put("images", JSONArray().put(JSONObject().put("url", it.optString("image"))))
            }))
            parts[2] == "teams" && parts.size == 5 && parts[4] == "roster" ->
                JSONObject().put("athletes", JSONArray(objs(data.optJSONObject("rosters")?.optJSONArray(parts[3])).map {
                    JSONObject().put("id", it.getString("id")).put("displayName", it.getString("displayName"))
                        .put("jersey", it.optString("jersey")).put("position", JSONObject().put("displayName", it.optString("position")))
                }))
            else -> return send(ex, 404, null)
        }
        send(ex, 200, body.toString())
    }

    private fun send(ex: HttpExchange, code: Int, body: String?) {
        val b = body?.toByteArray() ?: ByteArray(0)
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, if (b.isEmpty()) -1 else b.size.toLong())
        if (b.isNotEmpty()) ex.responseBody.use { it.write(b) }
        requests.add(ex.requestURI.toString())
    }

    private fun objs(a: JSONArray?): List<JSONObject> =
        if (a == null) emptyList() else (0 until a.length()).map { a.getJSONObject(it) }

    private fun time(e: JSONObject): Instant = Instant.ofEpochMilli(base + e.getLong("at") * 60_000L)

    private fun team(league: JSONObject, id: String): JSONObject {
        val t = league.getJSONObject("teams").getJSONObject(id)
        return JSONObject(t.toString()).put("id", id)
    }

    private fun competitor(league: JSONObject, e: JSONObject, side: String, order: Int): JSONObject {
        val s = scores[e.getString("id")]
        val score = if (side == "home") s?.first ?: e.optString("homeScore", "0") else s?.second ?: e.optString("awayScore", "0")
        return JSONObject().put("homeAway", side).put("order", order).put("score", score)
            .put("team", team(league, e.getString(side)))
    }

    private fun event(league: JSONObject, e: JSONObject): JSONObject {
        val home = team(league, e.getString("home")); val away = team(league, e.getString("away"))
        val date = DateTimeFormatter.ISO_INSTANT.format(time(e).truncatedTo(java.time.temporal.ChronoUnit.MINUTES))
        val status = JSONObject().put("displayClock", e.optString("clock")).put("type", JSONObject()
            .put("state", e.getString("state")).put("name", "STATUS_" + e.getString("state").uppercase()).put("shortDetail", e.optString("detail")))
        val comp = JSONObject().put("id", e.getString("id")).put("date", date).put("status", status)
            .put("venue", JSONObject().put("fullName", e.optString("venue")))
            .put("broadcasts", JSONArray().put(JSONObject().put("names", e.optJSONArray("tv") ?: JSONArray())))
            .put("competitors", JSONArray().put(competitor(league, e, "home", 0)).put(competitor(league, e, "away", 1)))
        return JSONObject().put("id", e.getString("id")).put("date", date)
            .put("name", home.getString("displayName") + " vs " + away.getString("displayName"))
            .put("shortName", away.getString("abbreviation") + " @ " + home.getString("abbreviation"))
            .put("competitions", JSONArray().put(comp))
    }

    private fun scoreboard(league: JSONObject, dates: String?): JSONObject {
        val day = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneId.systemDefault())
        val evs = objs(league.optJSONArray("events")).filter { dates == null || day.format(time(it)) == dates }
        val lo = JSONObject()
        if (league.has("logo")) lo.put("logos", JSONArray().put(JSONObject().put("href", league.getString("logo"))))
        return JSONObject().put("leagues", JSONArray().put(lo)).put("events", JSONArray(evs.map { event(league, it) }))
    }

    private fun summary(league: JSONObject, id: String): JSONObject? {
        val e = objs(league.optJSONArray("events")).firstOrNull { it.getString("id") == id } ?: return null
        val ev = event(league, e)
        val stats = e.optJSONArray("stats") ?: JSONArray()
        fun side(k: String, col: Int) = JSONObject().put("team", JSONObject().put("id", e.getString(k)))
            .put("statistics", JSONArray((0 until stats.length()).map { val r = stats.getJSONArray(it)
                JSONObject().put("name", r.getString(0)).put("label", r.getString(1)).put("displayValue", r.getString(col)) }))
        return JSONObject().put("header", JSONObject().put("competitions", ev.getJSONArray("competitions")))
            .put("boxscore", JSONObject().put("teams", JSONArray().put(side("away", 3)).put(side("home", 2))))
            .put("keyEvents", JSONArray(objs(e.optJSONArray("keyEvents")).map {
                JSONObject().put("type", JSONObject().put("text", it.getString("type")))
                    .put("clock", JSONObject().put("displayValue", it.getString("clock")))
                    .put("text", it.getString("text")).put("scoringPlay", it.optBoolean("scoring"))
            }))
            .put("gameInfo", JSONObject().put("venue", JSONObject().put("fullName", e.optString("venue"))))
    }

    private fun standings(league: JSONObject): JSONObject {
        val rows = league.optJSONArray("table") ?: JSONArray()
        val entries = (0 until rows.length()).map { rows.getJSONArray(it) }.sortedBy { it.getInt(1) }.map { r ->
            JSONObject().put("team", team(league, r.getString(0))).put("stats", JSONArray()
                .put(JSONObject().put("name", "rank").put("displayValue", r.getInt(1).toString()))
                .put(JSONObject().put("name", "points").put("abbreviation", "P").put("displayValue", r.getInt(2).toString())))
        }
        return JSONObject().put("children", JSONArray().put(JSONObject().put("name", "Tabelle")
            .put("standings", JSONObject().put("entries", JSONArray(entries)))))
    }
}

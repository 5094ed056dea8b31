/*
 * Stand-in for TheIntroDB (api.theintrodb.org), registered on HttpsFront. Written from the app's
 * client (data/IntroDb.kt): GET /v3/media?tmdb_id=&season=&episode=&duration_ms= answers the
 * matching entry of stubs/subs/introdb.json (intro, recap, credits with start_ms/end_ms, open
 * bounds as null), 404 for an unknown title. The service takes no key.
 */
package com.brivenix.stubs

import com.sun.net.httpserver.HttpExchange
import org.json.JSONObject

object IntroDbStub {
    /** Query strings seen, newest last. */
    val seen = java.util.concurrent.CopyOnWriteArrayList<String>()

    fun start() = HttpsFront.register("api.theintrodb.org", ::handle)

    private val media by lazy { SubsData.list("introdb.json", "media") }

    private fun handle(ex: HttpExchange) {
        seen.add(ex.requestURI.rawQuery.orEmpty())
        val p = SubsData.params(ex.requestURI.rawQuery)
        val m = media.firstOrNull { e ->
            ex.requestURI.path == "/v3/media" && p["tmdb_id"] == e.getInt("tmdb_id").toString() &&
                (p["season"]?.toInt() ?: 0) == e.optInt("season") && (p["episode"]?.toInt() ?: 0) == e.optInt("episode")
        } ?: return SubsData.send(ex, 404, """{"error":"not found"}""")
        val o = JSONObject(m.toString()).apply { remove("season"); remove("episode") }
        SubsData.send(ex, 200, o.toString())
    }
}

/*
 * Stand-in for the SubDL API (api.subdl.com) and its download host (dl.subdl.com), registered on
 * HttpsFront. Written from the app's own client (domain/SubSearchLogic.kt, data/SubSearch.kt):
 * GET /api/v1/subtitles checks api_key, then filters stubs/subs/subdl.json by tmdb_id or
 * film_name and year, type, season_number, episode_number and languages; GET /subtitle/<x>.zip on
 * the download host packs the entry's member files from stubs/subs/files into a zip.
 */
package com.brivenix.stubs

import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONObject

object SubDlStub {
    @Volatile var key = "sd-test-key"

    fun start(key: String = "sd-test-key") {
        this.key = key
        HttpsFront.register("api.subdl.com", ::api)
        HttpsFront.register("dl.subdl.com", ::download)
    }

    private val subs by lazy { SubsData.list("subdl.json", "subtitles") }

    private fun api(ex: HttpExchange) {
        val p = SubsData.params(ex.requestURI.rawQuery)
        if (ex.requestURI.path != "/api/v1/subtitles") return SubsData.send(ex, 404, "")
        if (p["api_key"] != key) return SubsData.send(ex, 403, """{"status":false,"error":"Invalid api_key"}""")
        val langs = p["languages"]?.split(',').orEmpty()
        val found = subs.filter { s ->
            (langs.isEmpty() || s.getString("language") in langs) &&
                p["tmdb_id"]?.let { it.toInt() == s.optInt("tmdb_id") } ?: true &&
                p["film_name"]?.let { it.equals(s.getString("title"), ignoreCase = true) } ?: true &&
                p["year"]?.let { it.toInt() == s.optInt("year") } ?: true &&
                p["type"]?.let { it == s.optString("type") } ?: true &&
                p["season_number"]?.let { it.toInt() == s.optInt("season") } ?: true &&
                p["episode_number"]?.let { e -> s.optBoolean("full_season") || e.toInt() == s.optInt("episode") } ?: true
        }.take(p["subs_per_page"]?.toIntOrNull() ?: 10).map { s ->
            JSONObject().put("url", "/subtitle/" + s.getString("zip")).put("language", s.getString("language"))
                .put("release_name", s.getString("release_name")).put("hi", s.optBoolean("hi"))
                .put("full_season", s.optBoolean("full_season")).put("episode", s.opt("episode") ?: JSONObject.NULL)
        }
        SubsData.send(ex, 200, JSONObject().put("status", true).put("subtitles", JSONArray(found)).toString())
    }

    private fun download(ex: HttpExchange) {
        val s = subs.firstOrNull { "/subtitle/" + it.getString("zip") == ex.requestURI.path } ?: return SubsData.sendBytes(ex, 404, ByteArray(0))
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { z ->
            val m = s.getJSONArray("members")
            for (i in 0 until m.length()) { z.putNextEntry(ZipEntry(m.getString(i))); z.write(SubsData.file(m.getString(i)).readBytes()); z.closeEntry() }
        }
        ex.responseHeaders.set("Content-Type", "application/zip")
        SubsData.sendBytes(ex, 200, out.toByteArray())
    }
}

/*
 * Stand-in for the OpenSubtitles API host (api.opensubtitles.com), registered on HttpsFront. Written
 * from the app's own client (data/SubSearch.kt, domain/SubSearchLogic.kt): GET /api/v1/subtitles
 * filters the entries in stubs/subs/opensubtitles.json by languages, tmdb ids, title words, year,
 * season and episode; POST /api/v1/download hands out a link to /file/<id> while the key's daily
 * quota lasts (406 after it); /file/<id> sends the file from stubs/subs/files. A wrong Api-Key gets 401.
 */
package com.brivenix.stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

object OpenSubtitlesStub {
    const val HOST = "api.opensubtitles.com"
    @Volatile var key = "os-test-key"
    /** Downloads left today for [key]. */
    @Volatile var quota = 20

    /**
     * The download counter is set only here and never refills while a run lasts, unlike the real
     * service, whose allowance starts again after 24 hours.
     */
    fun start(key: String = "os-test-key", quota: Int = 20) {
        this.key = key; this.quota = quota
        HttpsFront.register(HOST, ::handle)
    }

    private val subs by lazy { SubsData.list("opensubtitles.json", "subtitles") }

    private fun handle(ex: HttpExchange) {
        if (ex.requestHeaders.getFirst("Api-Key") != key && !ex.requestURI.path.startsWith("/file/"))
            return SubsData.send(ex, 401, """{"message":"You cannot consume this service"}""")
        val path = ex.requestURI.path
        when {
            path == "/api/v1/subtitles" -> SubsData.send(ex, 200, JSONObject().put("data", JSONArray(search(SubsData.params(ex.requestURI.rawQuery)))).toString())
            path == "/api/v1/download" && ex.requestMethod == "POST" -> {
                val id = runCatching { JSONObject(ex.requestBody.readBytes().decodeToString()).getLong("file_id") }.getOrNull()
                val s = subs.firstOrNull { it.getLong("file_id") == id }
                when {
                    s == null -> SubsData.send(ex, 400, """{"message":"Invalid file_id"}""")
                    // The message always names 0 downloads whatever quota start was given, where
                    // the real service names the account's daily allowance.
                    quota <= 0 -> SubsData.send(ex, 406, """{"message":"You have downloaded your allowed 0 subtitles for 24h"}""")
                    else -> { quota--; SubsData.send(ex, 200, JSONObject().put("link", "https://$HOST/file/$id").put("file_name", s.getString("file_name")).put("remaining", quota).toString()) }
                }
            }
            path.startsWith("/file/") -> subs.firstOrNull { it.getLong("file_id").toString() == path.removePrefix("/file/") }
                ?.let { SubsData.sendBytes(ex, 200, SubsData.file(it.getString("file_name")).readBytes()) } ?: SubsData.send(ex, 404, "")
            else -> SubsData.send(ex, 404, "")
        }
    }

    private fun search(p: Map<String, String>): List<JSONObject> = subs.filter { s ->
        val langs = p["languages"]?.split(',').orEmpty()
        (langs.isEmpty() || s.getString("language") in langs) &&
            (p["tmdb_id"] ?: p["parent_tmdb_id"])?.let { it.toInt() == s.optInt("tmdb_id") } ?: true &&
            p["query"]?.let { q -> q.split(' ').all { it in s.getString("title").lowercase() } } ?: true &&
            p["year"]?.let { it.toInt() == s.optInt("year") } ?: true &&
            p["season_number"]?.let { it.toInt() == s.optInt("season") } ?: true &&
            p["episode_number"]?.let { it.toInt() == s.optInt("episode") } ?: true
    }.map { s ->
        val a = JSONObject()
        for (k in listOf("language", "release", "hearing_impaired", "download_count", "machine_translated")) a.put(k, s.opt(k))
        a.put("files", JSONArray().put(JSONObject().put("file_id", s.getLong("file_id")).put("file_name", s.getString("file_name"))))
        JSONObject().put("type", "subtitle").put("attributes", a)
    }
}

/** Shared file access and answers of the subtitle and intro stand-ins (data in stubs/subs). */
internal object SubsData {
    val dir: File = listOf("stubs/subs", "../stubs/subs").map(::File).first { it.isDirectory }
    fun file(name: String) = File(dir, "files/" + name.substringAfterLast('/'))
    fun list(json: String, key: String): List<JSONObject> =
        JSONObject(File(dir, json).readText()).getJSONArray(key).let { a -> (0 until a.length()).map(a::getJSONObject) }
    fun params(q: String?): Map<String, String> = q.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }
    fun send(ex: HttpExchange, status: Int, body: String) {
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8"); sendBytes(ex, status, body.toByteArray())
    }
    fun sendBytes(ex: HttpExchange, status: Int, b: ByteArray) {
        ex.sendResponseHeaders(status, if (b.isEmpty()) -1 else b.size.toLong()); if (b.isNotEmpty()) ex.responseBody.write(b)
    }
}

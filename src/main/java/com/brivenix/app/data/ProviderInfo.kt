/*
 * Builds a metadata sheet from what the IPTV provider itself serves, for MetaRepo.providerMeta: a
 * movie's get_vod_info, or a series' get_series_info once its series_id has been found by name in
 * get_series (ProviderLogic.sameName). The info fields go through ProviderLogic.infoOf; an answer
 * that fails or carries nothing usable gives null. The sheet has no TMDb id (0).
 */
package com.brivenix.app.data

import android.content.Context
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.ProviderLogic
import com.brivenix.app.domain.XtreamLogic
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object ProviderInfo {
    /** get_series names with their series_id per account ("host|user"), kept once read. */
    private val seriesIds = ConcurrentHashMap<String, List<Pair<String, String>>>()

    suspend fun fetch(ctx: Context, i: Item): Meta? = withContext(Dispatchers.IO) {
        try {
            when (i.kind) {
                Kind.MOVIE -> {
                    val (a, id) = ProviderLogic.movieRef(i.url) ?: return@withContext null
                    val o = JSONObject(api().info(ProviderLogic.apiUrl(a, "get_vod_info", "&vod_id=$id")))
                    metaOf(o.optJSONObject("info") ?: return@withContext null, false,
                        listOf("movie_image", "cover_big", "cover"))
                }
                Kind.SERIES -> {
                    val a = ProviderLogic.seriesAcct(i) ?: return@withContext null
                    val id = seriesId(a, i.title) ?: return@withContext null
                    val o = JSONObject(api().info(ProviderLogic.apiUrl(a, "get_series_info", "&series_id=$id")))
                    metaOf(o.optJSONObject("info") ?: return@withContext null, true,
                        listOf("cover", "cover_big", "movie_image"))
                }
                else -> null
            }
        } catch (e: Exception) { null }
    }

    private fun api() = PlaylistStore.xtreamApi()

    /** series_id of the first get_series entry whose name matches [title]. */
    private fun seriesId(a: ProviderLogic.Acct, title: String): String? {
        val k = "${a.host}|${a.user}"
        val all = seriesIds[k] ?: ArrayList<Pair<String, String>>().also { list ->
            api().eachSeries(XtreamLogic.Acct(a.host, a.user, a.pass)) { f ->
                val id = f["series_id"]?.trim().orEmpty()
                if (id.isNotEmpty()) list.add(f["name"].orEmpty() to id)
            }
            // An empty answer is not kept, so the next fetch asks again.
            if (list.isNotEmpty()) seriesIds[k] = list
        }
        return all.firstOrNull { ProviderLogic.sameName(title, it.first) }?.second
    }

    private fun metaOf(info: JSONObject, isTv: Boolean, coverKeys: List<String>): Meta? {
        val f = HashMap<String, String>()
        for (key in info.keys()) when (val v = info.opt(key)) {
            is String, is Number, is Boolean -> f[key] = v.toString()
            // e.g. "backdrop_path":["https://…"] - the first plain entry stands for the list
            is JSONArray -> (0 until v.length()).map { v.opt(it) }.firstOrNull { it is String }?.let { f[key] = it.toString() }
        }
        val p = ProviderLogic.infoOf(f, f["backdrop_path"], coverKeys)
        if (p.isEmpty()) return null
        return Meta(0, isTv, p.cover, p.backdrop, p.plot, p.rating, p.year,
            genres = p.genres, runtime = p.runtime, trailerKey = p.trailer)
    }
}

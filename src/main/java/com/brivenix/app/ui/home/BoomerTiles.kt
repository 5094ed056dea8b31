/*
 * The channels and the films/series the user picked for the simplified home, kept per profile in
 * the prefs file novaiptv_boomertiles. An empty channel list lets BoomerLogic fall back to the
 * favourites. toggle adds a pick or takes it away again and writes through at once.
 */
package com.brivenix.app.ui.home

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import com.brivenix.app.Profiles
import com.brivenix.app.domain.Item
import org.json.JSONArray

object BoomerTiles {
    private const val PREFS = "novaiptv_boomertiles"
    val channels = mutableStateListOf<String>()
    val vod = mutableStateListOf<String>()
    private var app: Context? = null

    fun init(c: Context) {
        app = c.applicationContext
        val p = Profiles.sp(c, PREFS)
        channels.clear(); channels.addAll(read(p.getString("ch", null)))
        vod.clear(); vod.addAll(read(p.getString("vod", null)))
    }

    fun toggle(vod: Boolean, item: Item) {
        val list = if (vod) this.vod else channels
        if (!list.remove(item.id)) list.add(item.id)
        val c = app ?: return
        Profiles.sp(c, PREFS).edit()
            .putString("ch", JSONArray(channels.toList()).toString())
            .putString("vod", JSONArray(this.vod.toList()).toString())
            .apply()
    }

    private fun read(json: String?): List<String> = runCatching {
        val a = JSONArray(json ?: return emptyList())
        (0 until a.length()).map { a.getString(it) }
    }.getOrDefault(emptyList())
}

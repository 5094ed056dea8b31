/*
 * Channels fixed by hand for sport games: the user's choice of channel per game, kept in a Compose
 * state map from game key to channel id, read once from profile preferences as "key\tid" lines and
 * rewritten in full on each change. A fixed channel is put first among a game's matched channels.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.compose.runtime.mutableStateMapOf
import com.brivenix.app.Profiles

object SportFix {
    /** Channel id by game key. */
    val map = mutableStateMapOf<String, String>()
    private var inited = false
    private fun prefs(c: Context) = Profiles.sp(c, "novaiptv_sportfix")

    fun init(c: Context) {
        if (inited) return; inited = true
        (prefs(c).getString("m", "") ?: "").split("\n").forEach { line ->
            val i = line.indexOf('\t')
            if (i > 0 && i < line.length - 1) map[line.substring(0, i)] = line.substring(i + 1)
        }
    }

    /** Key of a game: its id and league name, as "id|league". */
    fun key(g: SportData.Game): String = g.id + "|" + g.league

    /** Fixes [g] to the channel [id]; a null id removes the fix so matching is automatic again. */
    fun set(c: Context, g: SportData.Game, id: String?) {
        init(c)
        val k = key(g)
        if (id == null) map.remove(k) else map[k] = id
        prefs(c).edit().putString("m", map.entries.joinToString("\n") { it.key + "\t" + it.value }).apply()
    }
}

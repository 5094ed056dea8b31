/*
 * Stores each title's audio and subtitle choice as "timestamp#encoded" in the preferences from
 * Profiles.sp, and trims the oldest entries when a new one is written.
 */
package com.brivenix.app.data

import android.content.Context
import android.content.SharedPreferences
import com.brivenix.app.Profiles
import com.brivenix.app.domain.TrackLogic

/** Merkt sich je Titel, welche Tonspur und welche Untertitel zuletzt gewählt wurden.
 *  Über 300 Einträge hinaus fallen die ältesten heraus. */
object TrackMemory {
    private const val MAX = 300
    private fun prefs(c: Context): SharedPreferences = Profiles.sp(c, "novaiptv_tracks")

    fun get(c: Context, id: String): Pair<String?, String?> {
        val v = prefs(c).getString(id, null)
        // Strips the timestamp before decoding; an unknown id passes null to TrackLogic.decode.
        return TrackLogic.decode(v?.substringAfter('#')) ?: (null to null)
    }

    fun set(c: Context, id: String, audio: String?, text: String?) {
        val p = prefs(c)
        val e = p.edit().putString(id, "${System.currentTimeMillis()}#${TrackLogic.encode(audio, text)}")
        val all = p.all
        // all is read before the edit applies, so a new id is not counted yet; with 305 stored
        // entries, the 5 oldest are removed, and entries without a numeric timestamp sort as 0 and
        // go first.
        if (all.size > MAX) {
            all.entries.filter { it.key != id }.sortedBy { (it.value as? String)?.substringBefore('#')?.toLongOrNull() ?: 0L }
                .take(all.size - MAX).forEach { e.remove(it.key) }
        }
        e.apply()
    }
}

/*
 * Remembers, per channel ID, the stream variant last chosen by hand, in a profile-specific store
 * from Profiles.sp. set joins three nullable fields with bars, and get splits them back.
 */
package com.brivenix.app.data

import android.content.Context
import android.content.SharedPreferences
import com.brivenix.app.Profiles

/**
 * Persistent, profilgetrennt: welche Variante ein Sender zuletzt abgespielt hat.
 * Gespeichert als "quality|language|label" je Sender-ID.
 */
object VariantPref {
    private fun prefs(c: Context): SharedPreferences = Profiles.sp(c, "novaiptv_variants")

    /** (quality, language, label) der letzten manuellen Wahl – jedes Feld null, wenn noch nicht gewählt. */
    fun get(c: Context, id: String): Triple<String?, String?, String?> {
        // A missing key falls back to "||", which splits into three empty parts, so all fields
        // come back null.
        val raw = prefs(c).getString(id, "||") ?: "||"
        val p = raw.split("|")
        return Triple(p.getOrNull(0)?.ifBlank { null }, p.getOrNull(1)?.ifBlank { null },
            p.getOrNull(2)?.ifBlank { null })
    }

    /**
     * Null is stored as an empty field: q "HD", lang null, label "X" gives "HD||X", and get
     * returns (HD, null, X).
     */
    fun set(c: Context, id: String, q: String?, lang: String?, label: String?) {
        prefs(c).edit().putString(id, "${q ?: ""}|${lang ?: ""}|${label ?: ""}").apply()
    }
}

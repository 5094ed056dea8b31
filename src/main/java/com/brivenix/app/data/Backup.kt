/*
 * Backs up the app's settings as one JSON text and restores them: every SharedPreferences file of
 * the app (names starting with "novaiptv" or "nov_"), for every profile (their *_p<id> files and
 * the profile registry). Each value keeps its type as a pair [type, value] with the types
 * s(tring), i(nt), l(ong), f(loat), b(oolean) and set (of strings):
 *   {"format":"app-settings-backup","version":1,"created":<ms>,"playlists":<bool>,
 *    "prefs":{"<file>":{"<key>":["s","..."], ...}, ...}}
 * The playlists with their logins (novaiptv, and the guide address and playlist modes beside them)
 * go in only on request; their encrypted texts are written decrypted and encrypted again with
 * this device's key on restore. Never carried: the encryption key, the crash record and the
 * update state. A restore replaces each file the backup holds and leaves the others; a text that
 * is no such backup (or holds a value of unknown type) changes nothing and gives -1.
 */
package com.brivenix.app.data

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.brivenix.app.Profiles
import com.brivenix.app.i18n.Lang
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object Backup {
    private const val FORMAT = "app-settings-backup"
    private const val VERSION = 1

    /** Backups larger than this are not read. */
    const val MAX_BYTES = 4 * 1024 * 1024

    /** PlaylistStore's file, with the encrypted keys and their plain names. */
    private const val PLAYLISTS = "novaiptv"
    private val SEALED = mapOf("lists_enc" to "lists", "pending_enc" to "pending")

    /** Files that belong to the playlists and go only into a backup with playlists. */
    private val WITH_PLAYLISTS = setOf(PLAYLISTS, "novaiptv_epg", "novaiptv_plmode")

    /** Files that stay on this device. */
    private val NEVER = setOf("novaiptv_secrets", "novaiptv_crash", "novaiptv_upd")

    private val NAME = Regex("^(novaiptv|nov_)[A-Za-z0-9_.-]{0,100}$")

    /** Base names of the app's prefs files, also looked up for each profile. */
    private val KNOWN = listOf(
        "novaiptv", "novaiptv_profiles", "novaiptv_settings", "novaiptv_general", "novaiptv_lib",
        "novaiptv_quality", "novaiptv_hist", "novaiptv_watch", "novaiptv_catfavs", "novaiptv_variants",
        "novaiptv_guide", "novaiptv_browse", "novaiptv_cat", "novaiptv_lang", "novaiptv_chlists",
        "novaiptv_tracks", "novaiptv_eprog", "novaiptv_sidebar", "novaiptv_live", "novaiptv_newep",
        "novaiptv_livequal", "novaiptv_ignored", "novaiptv_hidecats", "novaiptv_fit", "novaiptv_catorder",
        "novaiptv_boomer", "novaiptv_boomerlayout", "novaiptv_homelayout", "novaiptv_filter",
        "novaiptv_keys", "novaiptv_playback", "novaiptv_dead", "novaiptv_subs", "novaiptv_plmode",
        "novaiptv_epg", "novaiptv_remind", "novaiptv_livetv", "novaiptv_mobile", "novaiptv_awake",
        "novaiptv_vod", "novaiptv_ser", "novaiptv_imported",
    )

    private fun included(name: String, playlists: Boolean) =
        NAME.matches(name) && name !in NEVER && (playlists || name !in WITH_PLAYLISTS)

    private fun prefs(c: Context, name: String): SharedPreferences =
        c.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** The prefs files there are: those on disk, and the known ones for every profile. */
    private fun names(c: Context): Set<String> {
        val out = sortedSetOf<String>()
        val dir = File(c.applicationContext.applicationInfo.dataDir, "shared_prefs")
        dir.listFiles()?.forEach { f -> if (f.name.endsWith(".xml")) out += f.name.removeSuffix(".xml") }
        Profiles.init(c)
        val ids = Profiles.list.map { it.id }.ifEmpty { listOf(0) }
        for (id in ids) {
            for (base in KNOWN) out += Profiles.scopedName(base, id)
            out += "nov_live_order_p$id"
        }
        out += Profiles.META
        return out
    }

    private fun typed(v: Any?): JSONArray? = when (v) {
        is String -> JSONArray().put("s").put(v)
        is Int -> JSONArray().put("i").put(v)
        is Long -> JSONArray().put("l").put(v)
        is Float -> if (v.isFinite()) JSONArray().put("f").put(v.toDouble()) else null
        is Boolean -> JSONArray().put("b").put(v)
        is Set<*> -> JSONArray().put("set").put(JSONArray(v.filterIsInstance<String>()))
        else -> null
    }

    /** The value of a pair [type, value], or null when it is none. */
    private fun untyped(a: JSONArray?): Any? {
        if (a == null || a.length() != 2 || a.isNull(1)) return null
        return when (a.optString(0)) {
            "s" -> a.get(1) as? String
            "i" -> (a.get(1) as? Number)?.toInt()
            "l" -> (a.get(1) as? Number)?.toLong()
            "f" -> (a.get(1) as? Number)?.toFloat()
            "b" -> a.get(1) as? Boolean
            "set" -> (a.get(1) as? JSONArray)?.let { s ->
                (0 until s.length()).map { s.get(it) as? String ?: return null }.toSet()
            }
            else -> null
        }
    }

    /**
     * The backup as JSON text; with [playlists] the playlists and their logins too. Null when it
     * could not be made.
     */
    fun exportText(c: Context, playlists: Boolean): String? = runCatching {
        val files = JSONObject()
        for (name in names(c)) {
            if (!included(name, playlists)) continue
            val all = prefs(c, name).all
            val o = JSONObject()
            for ((k, v) in all) {
                val plain = if (name == PLAYLISTS) SEALED[k] else null
                if (plain != null) {
                    // A text this device cannot decrypt any more is left out.
                    (v as? String)?.let { Secrets.decrypt(it) }?.let { o.put(plain, typed(it)) }
                } else typed(v)?.let { o.put(k, it) }
            }
            if (o.length() > 0) files.put(name, o)
        }
        JSONObject()
            .put("format", FORMAT)
            .put("version", VERSION)
            .put("created", System.currentTimeMillis())
            .put("playlists", playlists)
            .put("prefs", files)
            .toString()
    }.getOrNull()

    /** Writes the backup (without playlists unless asked) to a file in the cache and returns it. */
    fun export(c: Context, playlists: Boolean = false): File {
        val text = exportText(c, playlists) ?: throw IOException("Sicherung fehlgeschlagen.")
        val dir = File(c.cacheDir, "backup").apply { mkdirs() }
        return File(dir, "sicherung.json").apply { writeText(text) }
    }

    /** Restores a backup text; the number of prefs files written, or -1 when it is no backup. */
    fun restoreText(c: Context, text: String): Int {
        val root = runCatching { JSONObject(text.removePrefix("\uFEFF")) }.getOrNull() ?: return -1
        if (root.optString("format") != FORMAT || root.optInt("version", -1) != VERSION) return -1
        val files = root.optJSONObject("prefs") ?: return -1
        // Everything is checked before the first file is touched.
        val plan = LinkedHashMap<String, List<Pair<String, Any>>>()
        for (name in files.keys()) {
            val o = files.optJSONObject(name) ?: return -1
            if (!included(name, true)) continue
            val entries = ArrayList<Pair<String, Any>>()
            for (k in o.keys()) entries += k to (untyped(o.optJSONArray(k)) ?: return -1)
            plan[name] = entries
        }
        for ((name, entries) in plan) {
            val e = prefs(c, name).edit().clear()
            for ((k, v) in entries) {
                val sealed = if (name == PLAYLISTS) SEALED.entries.firstOrNull { it.value == k }?.key else null
                val enc = if (sealed != null && v is String) Secrets.encrypt(v) else null
                @Suppress("UNCHECKED_CAST")
                when {
                    // Sealed again with this device's key; without secure storage it stays plain,
                    // which PlaylistStore reads as well.
                    enc != null -> e.putString(sealed, enc)
                    v is String -> e.putString(k, v)
                    v is Int -> e.putInt(k, v)
                    v is Long -> e.putLong(k, v)
                    v is Float -> e.putFloat(k, v)
                    v is Boolean -> e.putBoolean(k, v)
                    v is Set<*> -> e.putStringSet(k, v as Set<String>)
                }
            }
            if (!e.commit()) return -1
        }
        return plan.size
    }

    /**
     * Restores the backup file [uri] (at most [MAX_BYTES]) and restarts the app; for a file that is
     * no backup a toast says so. The number of files written, or -1.
     */
    suspend fun restoreUri(c: Context, uri: Uri): Int {
        val n = withContext(Dispatchers.IO) {
            runCatching {
                val bytes = c.contentResolver.openInputStream(uri)?.use { inp ->
                    val buf = inp.readNBytesCompat(MAX_BYTES + 1)
                    if (buf.size > MAX_BYTES) null else buf
                } ?: return@runCatching -1
                restoreText(c, String(bytes, Charsets.UTF_8))
            }.getOrDefault(-1)
        }
        if (n >= 0) Profiles.restart(c)
        else Handler(Looper.getMainLooper()).post {
            Toast.makeText(c, Lang.tr("Keine gültige Sicherung gefunden."), Toast.LENGTH_LONG).show()
        }
        return n
    }

    /** Up to [max] bytes of the stream. */
    private fun java.io.InputStream.readNBytesCompat(max: Int): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        val buf = ByteArray(16_384)
        while (out.size() < max) {
            val n = read(buf, 0, minOf(buf.size, max - out.size()))
            if (n < 0) break
            out.write(buf, 0, n)
        }
        return out.toByteArray()
    }
}

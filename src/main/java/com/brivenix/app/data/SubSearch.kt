/*
 * Searches two online subtitle providers, downloads a chosen hit into app storage and attaches it
 * to a Media3 player. search queries OpenSubtitles and SubDL in parallel, merges and ranks their
 * hits, and returns an error text only when nothing was found. download fetches the file,
 * re-encodes it to UTF-8, stores it under filesDir/subs and records it per item in shared
 * preferences. item and attach later turn that saved Sub into a subtitle configuration, and
 * checkOs and checkSd probe whether an API key is accepted.
 */
package com.brivenix.app.data

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import com.brivenix.app.domain.SubSearchLogic
import java.io.File
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object SubSearch {
    /**
     * A stored subtitle file with its language code and display label; the MIME type is derived
     * from the file name on each access.
     */
    data class Sub(val file: File, val lang: String, val label: String) {
        val mime: String get() = SubSearchLogic.mime(file.name)
    }

    class Result(
        val hits: List<SubSearchLogic.Hit>,
        /** Fehlermeldung, wenn keine Treffer kamen und ein Anbieter
         *  scheiterte – sonst null. */
        val error: String?,
    )

    /**
     * Upper bound for files in the subs directory; prune deletes everything older than the newest
     * 200.
     */
    private const val MAX_FILES = 200

    // ── Suche ─────────────────────────────────────────────────────────

    fun hasKeys() = Config.OS_KEY.isNotEmpty() || Config.SD_KEY.isNotEmpty()

    /**
     * Derived from Net.base via newBuilder, so it shares that client's setup but uses its own
     * connect and read timeouts.
     */
    private val client = Net.base.newBuilder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    suspend fun search(q: SubSearchLogic.Query): Result = withContext(Dispatchers.IO) {
        if (!hasKeys()) return@withContext Result(
            emptyList(),
            "Kein Schlüssel für die Untertitel-Suche. Einstellungen > API-Schlüssel",
        )
        if (q.tmdbId <= 0 && q.title.isBlank())
            return@withContext Result(emptyList(), "Titel unbekannt")

        // Both providers run concurrently; each async yields null when its key is empty, otherwise
        // a pair of hits and an error string that is null on success.
        coroutineScope {
            val osD = async {
                if (Config.OS_KEY.isEmpty()) null else try {
                    // A non-200 reply gives no hits and the status code as the error, e.g. 429
                    // becomes "429".
                    val (code, body) = get(osReq(SubSearchLogic.osSearchUrl(q)).build())
                    (if (code == 200)
                        SubSearchLogic.osHits(body)
                    else emptyList<SubSearchLogic.Hit>()) to
                        if (code != 200) code.toString() else null
                } catch (t: Throwable) {
                    emptyList<SubSearchLogic.Hit>() to errName(t)
                }
            }
            val sdD = async {
                if (Config.SD_KEY.isEmpty()) null else try {
                    val (code, body) = get(Request.Builder()
                        .url(SubSearchLogic.sdSearchUrl(q, Config.SD_KEY)).build())
                    (if (code == 200)
                        SubSearchLogic.sdHits(body, q)
                    else emptyList<SubSearchLogic.Hit>()) to
                        if (code != 200) code.toString() else null
                } catch (t: Throwable) {
                    emptyList<SubSearchLogic.Hit>() to errName(t)
                }
            }
            // listOfNotNull drops providers without a key, so they add neither hits nor errors.
            val results = listOfNotNull(
                osD.await()?.let { "OpenSubtitles" to it },
                sdD.await()?.let { "SubDL" to it },
            )
            val ranked = SubSearchLogic.rank(
                results.flatMap { it.second.first }, q, AppSettings.ccPref)
            // Collects per-provider failures, e.g. "OpenSubtitles 429, SubDL DNS".
            val errors = results.filter { it.second.second != null }
                .joinToString(", ") { "${it.first} ${it.second.second}" }
            // A failure is reported only when the ranked list is empty, so one working provider
            // hides the other's error.
            Result(ranked, if (ranked.isEmpty() && errors.isNotEmpty())
                "Suche fehlgeschlagen: $errors" else null)
        }
    }

    /**
     * Maps common network exceptions to short tags and falls back to the exception's simple class
     * name.
     */
    private fun errName(t: Throwable) = when (t) {
        is UnknownHostException -> "DNS"
        is SocketTimeoutException -> "Timeout"
        else -> t.javaClass.simpleName
    }

    private fun osReq(url: String) = Request.Builder().url(url)
        .header("Api-Key", Config.OS_KEY)
        .header("User-Agent", "NOVAIPTV v1.2")
        .header("Accept", "application/json")

    /**
     * use closes the response; the body is read fully into a string, and a missing body becomes
     * "".
     */
    private fun get(r: Request): Pair<Int, String> =
        client.newCall(r).execute().use { it.code to (it.body?.string().orEmpty()) }

    // ── Download ──────────────────────────────────────────────────────

    /** season/episode wählen bei SubDL die Datei aus dem Zip-Paket;
     *  für OpenSubtitles ungenutzt. */
    suspend fun download(c: Context, itemId: String, h: SubSearchLogic.Hit,
                         season: Int = 0, episode: Int = 0): Pair<Sub?, String?> =
        withContext(Dispatchers.IO) {
        try {
            // OpenSubtitles hits go through osFile, whose failure reason is read from osError;
            // every other provider goes through sdFile.
            val (name, bytes) = if (h.provider == "OpenSubtitles") osFile(h) ?: return@withContext null to osError
                else sdFile(h, season, episode) ?: return@withContext null to "Download fehlgeschlagen"
            val dir = File(c.filesDir, "subs").apply { mkdirs() }
            // Keeps only a known subtitle extension, lowercased: "x.SRT" gives "srt", while
            // "x.txt" or a name without a dot gives "srt" as well.
            val ext = name.substringAfterLast('.', "srt").lowercase()
                .takeIf { it in setOf("srt", "vtt", "ass", "ssa") } ?: "srt"
            // The name combines the item's hash in hex with up to five letters or digits of the
            // language, e.g. "pt-BR" becomes "ptBR", so a new download for the same item and
            // language overwrites the old file.
            val file = File(dir, "s${Integer.toHexString(itemId.hashCode())}_" +
                h.lang.take(5).filter { it.isLetterOrDigit() } + ".$ext")
            file.writeBytes(SubSearchLogic.toUtf8(bytes))
            // Only the first two characters of the hit's language are kept as the Sub language.
            val sub = Sub(file, h.lang.take(2), SubSearchLogic.label(h))
            remember(c, itemId, sub)
            // Pruning runs after the write, so the new file counts as the newest and is kept.
            prune(dir)
            sub to null
        } catch (e: Exception) {
            // Any exception, including a non-numeric ref in osFile, ends up here as a message.
            null to "Download fehlgeschlagen: ${errName(e)}"
        }
    }

    /**
     * Set by osFile just before it returns null, and read by download right after that call.
     */
    @Volatile
    private var osError: String = ""

    /** Liefert (Dateiname, Bytes) der Untertiteldatei oder null (Grund in osError). */
    private fun osFile(h: SubSearchLogic.Hit): Pair<String, ByteArray>? {
        // The hit's ref must parse as a Long; otherwise toLong throws and download reports the
        // exception name.
        val body = "{\"file_id\":${h.ref.toLong()}}"
            .toRequestBody("application/json".toMediaType())
        val (code, txt) = get(osReq("https://api.opensubtitles.com/api/v1/download")
            .post(body).build())
        val json = runCatching { JSONObject(txt) }.getOrNull()
        // The link is accepted only with status 200 and an https URL; a missing link, unparsable
        // JSON or any other code leads to an error.
        val link = json?.optString("link")?.takeIf { code == 200 && it.startsWith("https://") }
        if (link == null) {
            // Status 406 is reported as the daily limit; other codes are reported as they are.
            osError = if (code == 406) "OpenSubtitles: Tageslimit erreicht"
                else "OpenSubtitles: Fehler $code"
            return null
        }
        // A second request fetches the actual file from the returned link.
        client.newCall(Request.Builder().url(link)
            .header("User-Agent", "NOVAIPTV v1.2").build()).execute().use { r ->
            if (!r.isSuccessful) {
                osError = "OpenSubtitles: Fehler ${r.code}"
                return null
            }
            val bytes = r.body?.bytes() ?: return null
            // The file name comes from the JSON reply, with "sub.srt" when it is blank or missing.
            return (json?.optString("file_name")?.takeIf { it.isNotBlank() } ?: "sub.srt") to bytes
        }
    }

    private fun sdFile(h: SubSearchLogic.Hit, season: Int, episode: Int): Pair<String, ByteArray>? {
        // A ref that sdPath cannot turn into a path ends the download with null.
        val path = SubSearchLogic.sdPath(h.ref) ?: return null
        client.newCall(Request.Builder().url("https://dl.subdl.com$path").build())
            .execute().use { r ->
                if (!r.isSuccessful) return null
                val bytes = r.body?.bytes() ?: return null
                // The response is a zip; fromZip picks the entry using season, episode and
                // language.
                return SubSearchLogic.fromZip(bytes, season, episode, h.lang)
            }
    }

    /** Zuletzt gewählter Sub je Titel: Dateiname, Sprache und Label,
     *  durch Tab getrennt. */
    private fun prefs(c: Context) =
        c.applicationContext.getSharedPreferences("novaiptv_subs", Context.MODE_PRIVATE)

    /**
     * Tabs in the label become spaces so that saved can split the entry into exactly three parts.
     */
    private fun remember(c: Context, itemId: String, s: Sub) {
        prefs(c).edit().putString(itemId,
            listOf(s.file.name, s.lang, s.label.replace('\t', ' '))
                .joinToString("\t")).apply()
    }

    fun saved(c: Context, itemId: String): Sub? {
        val parts = prefs(c).getString(itemId, null)?.split('\t') ?: return null
        // Entries that do not have three parts, or whose name contains a slash, are ignored, so
        // the path always stays inside subs.
        if (parts.size != 3 || '/' in parts[0]) return null
        val file = File(File(c.filesDir, "subs"), parts[0])
        // Returns null if the file is gone, for example after prune removed it.
        return if (file.isFile) Sub(file, parts[1], parts[2]) else null
    }

    /**
     * Sorts newest first and deletes everything after the first MAX_FILES; with 205 files, the 5
     * oldest are removed.
     */
    private fun prune(dir: File) {
        dir.listFiles()?.sortedByDescending { it.lastModified() }
            ?.drop(MAX_FILES)?.forEach { it.delete() }
    }

    // ── auf den Player anwenden ───────────────────────────────────────

    fun config(s: Sub) = MediaItem.SubtitleConfiguration.Builder(Uri.fromFile(s.file))
        .setMimeType(s.mime).setLanguage(s.lang).setLabel(s.label)
        .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
        .build()

    /**
     * Without an item id or a saved Sub, this returns a plain MediaItem with no subtitles.
     */
    fun item(c: Context, url: String, itemId: String?): MediaItem {
        val keep = itemId?.let { saved(c, it) }
        return if (keep != null)
            MediaItem.Builder().setUri(url)
                .setSubtitleConfigurations(listOf(config(keep))).build()
        else MediaItem.fromUri(url)
    }

    /** Setzt einen Sub live aufs laufende Item; false ohne aktuelles Item. */
    fun attach(player: Player, s: Sub): Boolean {
        val cur = player.currentMediaItem ?: return false
        val cfg = cur.localConfiguration ?: return false
        // An existing config for the same file is removed before the new one is appended, so
        // repeated attaches don't pile up duplicates.
        val subs = cfg.subtitleConfigurations
            .filter { it.uri != Uri.fromFile(s.file) } + config(s)
        val item = cur.buildUpon().setSubtitleConfigurations(subs).build()
        // Position and play state are captured because setMediaItem and prepare reload the item.
        val pos = player.currentPosition
        val play = player.playWhenReady
        // Textspur einschalten und die Sprache des neuen Subs bevorzugen
        player.trackSelectionParameters = player.trackSelectionParameters
            .buildUpon().clearOverridesOfType(C.TRACK_TYPE_TEXT)
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            .setPreferredTextLanguages(s.lang).build()
        player.setMediaItem(item, pos)
        player.prepare()
        player.playWhenReady = play
        return true
    }

    /**
     * Returns null when the key is accepted, otherwise a user-facing message; network failures
     * become "Keine Verbindung".
     */
    suspend fun checkOs(key: String): String? = withContext(Dispatchers.IO) {
        runCatching {
            val req = Request.Builder()
                .url("https://api.opensubtitles.com/api/v1/download")
                .header("Api-Key", SubSearchLogic.cleanKey(key))
                .header("User-Agent", "NOVAIPTV v1.2")
                .header("Accept", "application/json")
                .post("{\"file_id\":1}".toRequestBody("application/json".toMediaType()))
                .build()
            val (code, txt) = get(req)
            // Probe-Download mit ungültiger file_id: "Invalid file_id" heißt,
            // der Schlüssel wurde akzeptiert.
            when {
                // Either a 200 reply or an "Invalid file_id" text counts as success.
                code == 200 || txt.contains("Invalid file_id", true) -> null
                code in setOf(401, 403, 503) -> "Schlüssel ungültig"
                else -> "Fehler $code"
            }
        }.getOrElse { "Keine Verbindung: ${errName(it)}" }
    }

    suspend fun checkSd(key: String): String? = withContext(Dispatchers.IO) {
        runCatching {
            // A fixed query with English as its language, used only to exercise the key.
            val q = SubSearchLogic.Query("", null, 27205, 0, 0, listOf("en"))
            val (code, txt) = get(Request.Builder()
                .url(SubSearchLogic.sdSearchUrl(q, key)).build())
            when {
                // Success requires both status 200 and "status":true in the body; a body
                // mentioning api_key, or a 401 or 403, marks the key as invalid.
                code == 200 && txt.contains("\"status\":true") -> null
                txt.contains("api_key", true) || code == 401 || code == 403 ->
                    "Schlüssel ungültig"
                else -> "Fehler $code"
            }
        }.getOrElse { "Keine Verbindung: ${errName(it)}" }
    }
}

/*
 * Keeps the app's update state for a Compose UI and stores its settings in one private preferences
 * file. check always clears the observable available value and reports no update, and download
 * always fails, so downloadAndInstall ends by passing that error's message to its status callback.
 * auto always returns false, so autoCheck and startCheck return at once. fetch parses a response
 * body and sends a GitHub release (tag_name present) to fromGithub and anything else to fromFile.
 * openPlayStore tries the store app first and falls back to the web page.
 */
package com.brivenix.app.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.brivenix.app.domain.UpdateLogic
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/**
 * App-Update-Pruefung. In dieser Distribution laufen Updates ausschliesslich ueber Google Play:
 * [check] meldet nie ein Update, [download] schlaegt immer fehl und [install] liefert false.
 *
 * Update-QUELLE (beide Adressen sind hier leer):
 *  1) [PRIMARY_URL] — eine version.json, z. B.:
 *                     { "version_code": 5, "version_name": "1.1.4",
 *                       "apk_url": "...", "release_notes": "Was ist neu", "sha256": "…",
 *                       "min_supported_version_code": 1, "mandatory": false }
 *                     -> relative apk_url werden relativ zur version.json aufgeloest
 *  2) [DEFAULT_URL] — GitHub "latest release".
 */
object AppUpdate {

    /** Eigene version.json (leer = nicht gesetzt). */
    internal const val PRIMARY_URL = ""
    /** Notanker — GitHub "latest release" (fragt Releases ab). */
    internal const val DEFAULT_URL = ""

    /** Verfuegbares (noch nicht verpasstes/installiertes) Update — beobachtbar fuer die UI. */
    var available by mutableStateOf<UpdateInfo?>(null)
        /**
         * Only code inside AppUpdate can assign available; check and restore both reset it to
         * null, and every change recomposes the Compose readers.
         */
        private set

    /** Dismiss-Flag fuer den Auto-Prompt — uebersteht Recompositions. */
    var promptDismissed by mutableStateOf(false)

    /**
     * All settings and markers share this one preferences file, so the keys url, auto, last,
     * last_start, known and first_card_seen must stay distinct.
     */
    private fun prefs(c: Context) = c.getSharedPreferences("novaiptv_upd", Context.MODE_PRIVATE)

    /** Gespeicherte Update-Quelle, leer wenn keine gesetzt. */
    fun url(c: Context): String = prefs(c).getString("url", "").orEmpty().ifBlank { "" }
    /**
     * Surrounding whitespace is trimmed before storing, and apply writes to disk asynchronously.
     */
    fun setUrl(c: Context, v: String) { prefs(c).edit().putString("url", v.trim()).apply() }
    // Auto-Update ist in dieser Distribution immer aus.
    fun auto(c: Context): Boolean = false
    /**
     * The flag is stored, but auto ignores it and returns false.
     */
    fun setAuto(c: Context, on: Boolean) { prefs(c).edit().putBoolean("auto", on).apply() }

    /** [firstCardSeen] = Nutzer hat die erste Karte schon gesehen; [markFirstCardSeen] setzt diesen Marker. */
    fun firstCardSeen(c: Context): Boolean = prefs(c).getBoolean("first_card_seen", false)
    fun markFirstCardSeen(c: Context) { prefs(c).edit().putBoolean("first_card_seen", true).apply() }

    /** Aktueller versionCode der installierten App. */
    fun currentCode(c: Context): Long = runCatching {
        val pi = c.packageManager.getPackageInfo(c.packageName, 0)
        // longVersionCode exists from API 28 on; older releases only offer the int versionCode,
        // which is widened to Long. Any exception in the lookup makes currentCode return 0.
        if (Build.VERSION.SDK_INT >= 28) pi.longVersionCode else @Suppress("DEPRECATION") pi.versionCode.toLong()
    }.getOrDefault(0L)

    fun currentName(c: Context): String = runCatching {
        // A failed lookup or a null versionName both give an empty string.
        c.packageManager.getPackageInfo(c.packageName, 0).versionName
    }.getOrNull().orEmpty()

    /**
     * Runs on the IO dispatcher and always succeeds with null, so a caller cannot tell this apart
     * from "no newer version".
     */
    suspend fun check(c: Context): Result<UpdateInfo?> = withContext(Dispatchers.IO) {
        // Nur offizielle Play-Store-Updates.
        available = null
        Result.success(null)
    }

    /**
     * strict only matters for version.json responses and is passed on to fromFile.
     */
    private fun fetch(c: Context, u: String, strict: Boolean): UpdateInfo? {
        val req = Request.Builder().url(u).header("User-Agent", "NOVA IPTV")
            .header("Accept", if (u == DEFAULT_URL) "application/vnd.github+json" else "application/json, application/vnd.github+json")
            .build()
        // execute blocks the thread, so callers must be off the main thread; use closes the
        // response on every path, including the check failures.
        Net.base.newCall(req).execute().use { resp ->
            check(resp.code != 404) { "Noch keine Veröffentlichung gefunden" }
            check(resp.isSuccessful) { "Fehler ${resp.code}" }
            // peekBody reads at most 512 * 1024 = 524288 bytes without consuming the stream.
            val o = JSONObject(resp.peekBody(512 * 1024).string())
            // GitHub "latest" enthaelt tag_name; unsere version.json enthaelt dieses Feld nie.
            return if (o.has("tag_name")) fromGithub(c, o) else fromFile(c, u, o, strict)
        }
    }

    private fun fromGithub(c: Context, o: JSONObject): UpdateInfo? {
        val tag = o.optString("tag_name")
        // Drafts and prereleases are skipped even when their tag is newer.
        if (o.optBoolean("draft") || o.optBoolean("prerelease")) return null
        val cur = currentName(c)
        // The raw tag is compared; leading v/V is stripped only for display, so "v1.2.0" becomes
        // name "1.2.0" with code 0.
        if (!UpdateLogic.isNewerName(cur, tag)) return null
        val assets = o.optJSONArray("assets")
        val pairs = mutableListOf<Pair<String, String>>()
        // Entries that are not objects are skipped, and missing name or URL fields become empty
        // strings.
        if (assets != null) for (i in 0 until assets.length()) assets.optJSONObject(i)?.let {
            pairs += it.optString("name") to it.optString("browser_download_url")
        }
        // Without an asset that UpdateLogic.pickApk accepts, no update is reported.
        val apk = UpdateLogic.pickApk(pairs) ?: return null
        // Example: body "## Changes\n- fix\n\n- ui" keeps "- fix" and "- ui" (the heading and
        // blank line are dropped) and yields "- fix · - ui"; at most four lines are kept and the
        // result is capped at 300 characters.
        val notes = o.optString("body").lineSequence().map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") }.take(4).joinToString(" · ").take(300)
        // GitHub liefert keinen versionCode — verglichen wird der Release-Name (tag)
        return UpdateInfo(0L, tag.trimStart('v', 'V'), apk, notes)
    }

    private fun fromFile(c: Context, reqUrl: String, o: JSONObject, strict: Boolean): UpdateInfo? {
        val m = UpdateLogic.parseManifest(o, strict)
        // A manifest whose code is not newer than the installed versionCode yields null before any
        // URL is resolved.
        if (!UpdateLogic.isNewer(currentCode(c), m.code)) return null
        // Relative apk_url wird gegen die version.json aufgeloest, absolute bleibt unveraendert.
        val apk = UpdateLogic.resolve(reqUrl, m.apk)
        // Im strikten Modus muss die Download-Adresse HTTPS sein.
        if (strict) check(apk.startsWith("https://")) { "Update-Datei: Download-Adresse nicht sicher" }
        // A manifest without sha256 is stored with an empty hash.
        return UpdateInfo(m.code, m.name, apk, m.notes, m.sha256 ?: "", m.minSupportedCode, m.mandatory)
    }

    /** Auto-Check beim App-Start — respektiert das Pruefintervall. */
    suspend fun autoCheck(c: Context) {
        if (!auto(c)) return
        val now = System.currentTimeMillis()
        // When UpdateLogic.due says the interval since the stored "last" time has not passed,
        // restore clears available instead of checking.
        if (!UpdateLogic.due(prefs(c).getLong("last", 0L), now)) {
            restore(c); return
        }
        check(c)
    }

    /** Start-Check — hoechstens einmal alle 10 Minuten. */
    suspend fun startCheck(c: Context) {
        if (!auto(c)) return
        val now = System.currentTimeMillis()
        val last = prefs(c).getLong("last_start", 0L)
        // Example: last = 1,000,000 and now = 1,300,000 gives 300,000 < 600,000, so the check is
        // skipped. If the clock moved backwards (now < last), the check runs and the timestamp is
        // overwritten.
        if (now >= last && now - last < 600_000) {
            restore(c)
            return
        }
        // The timestamp is saved before check runs, so a failing check still throttles the next
        // start.
        prefs(c).edit().putLong("last_start", now).apply()
        check(c)
    }

    /** Speichert das zuletzt bekannte Update (oder loescht es bei null). */
    private fun remember(c: Context, u: UpdateInfo?) {
        val editor = prefs(c).edit()
        if (u == null) {
            editor.remove("known")
        } else {
            // Stored as compact JSON with one-letter keys for code, name, URL, notes, hash,
            // minimum code and mandatory flag.
            editor.putString(
                "known",
                JSONObject().put("c", u.code).put("n", u.name).put("a", u.apkUrl)
                    .put("t", u.notes).put("h", u.sha256).put("s", u.minSupportedCode)
                    .put("m", u.mandatory).toString()
            )
        }
        editor.apply()
    }

    private fun restore(c: Context) {
        available = null
    }

    /** Laedt die APK herunter, prueft sie und startet die Installation. */
    suspend fun downloadAndInstall(c: Context, u: UpdateInfo, status: (String) -> Unit) {
        // A negative percentage means the total size is unknown, so no number is shown.
        download(c, u) { pct -> status(if (pct >= 0) "Lade … $pct %" else "Lade …") }
            .onFailure { e -> status(e.message ?: "Fehler"); return }
            .onSuccess { file ->
                val fail = withContext(Dispatchers.IO) { UpdateVerify.check(c, file, u) }
                // A file that fails verification is deleted before the reason is reported, so it
                // is never handed to install.
                if (fail != null) {
                    file.delete()
                    status(fail)
                    return
                }
                val ok = install(c, file)
                status(if (ok) "Installation gestartet"
                               else "Erlaube der App einmal „Apps installieren“ und tippe dann erneut.")
            }
    }

    /** Ist das Update fuer das installierte Build blockierend (min_supported_version_code / mandatory)? */
    fun isRequired(c: Context, u: UpdateInfo): Boolean =
        UpdateLogic.isRequired(currentCode(c), u.minSupportedCode, u.mandatory)

    /**
     * Every call returns a failure carrying "App updates are managed by Google Play."
     */
    suspend fun download(c: Context, info: UpdateInfo, onProgress: (Int) -> Unit): Result<File> =
        withContext(Dispatchers.IO) {
            runCatching<File> {
                // Diese Distribution enthaelt keinen Installer.
                // Updates laufen ausschliesslich ueber den offiziellen Google Play Store.
                error("App updates are managed by Google Play.")
            }
        }

    fun openPlayStore(c: Context) {
        // FLAG_ACTIVITY_NEW_TASK is needed when c is not an Activity context.
        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${c.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // If no app handles market: links, the https store page is opened instead; if that also
        // throws, the exception stays inside the Result and is not rethrown.
        runCatching { c.startActivity(marketIntent) }.recoverCatching {
            c.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${c.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** Sideloading ist in dieser Distribution absichtlich gesperrt. */
    fun install(c: Context, apk: File): Boolean {
        return false
    }
}

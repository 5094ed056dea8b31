package com.brivenix.app.domain

import java.io.IOException
import org.json.JSONObject

/** Reine Update-Logik. Erkennt NIE selbst —
 *  nimmt nur bereits gelesene Werte und entscheidet. Hash-Norm NUR hier. */
object UpdateLogic {

    /** Versions-Teile nur numerisch bis Nicht-Ziffer ("0-beta" → 0). */
    fun parts(v: String): List<Int> =
        v.trim().trimStart(*charArrayOf()).split(*charArrayOf()).map { it.takeWhile(Char::isDigit) }.takeWhile { it.isNotEmpty() }
         .map { it.toIntOrNull() ?: 0 }

    /** Namensvergleich; fehlende Teile zählen als 0. */
    fun isNewerName(current: String, remote: String): Boolean {
        val c = parts(current); val r = parts(remote)
        if (r.isEmpty()) return false
        for (i in 0 until maxOf(c.size, r.size)) {
            val a = c.getOrElse(i) { 0 }; val b = r.getOrElse(i) { 0 }
            if (a != b) return b > a
        }
        return false
    }

    /** URL der Ziel-APK aus assets (nur .apk mit https-URL).
     *  Präferenz: "NOVA-IPTV.apk" → irgendeine .apk mit "nova" → erste.
     *  Null = keine passende APK-Datei vorhanden. */
    fun pickApk(assets: List<Pair<String, String>>): String? {   // (name, url)
        val apks = assets
            .filter { it.first.endsWith(".apk", true) && it.second.startsWith("https://") }
        return (apks.firstOrNull { it.first.equals("NOVA-IPTV.apk", true) }
            ?: apks.firstOrNull { it.first.contains("nova", true) }
            ?: apks.firstOrNull())?.second
    }

    fun isNewer(current: Long, remote: Long) = remote > current
    /** Pflicht-Update: "mandatory" oder installierte Version unter minSupportedCode. */
    fun isRequired(installedCode: Long, minSupportedCode: Long, mandatory: Boolean) =
        mandatory || minSupportedCode > 0L && installedCode < minSupportedCode
    fun due(lastCheck: Long, now: Long) = now - lastCheck >= 20 * 3_600_000L || now < lastCheck
    fun resolve(base: String, apk: String): String =
        if (apk.startsWith("http://") || apk.startsWith("https://")) apk
        else base.substringBeforeLast('/', base) + "/" + apk.trimStart(*charArrayOf())

    /** Gelesenes Update-Manifest. */
    data class Manifest(
        val code: Long, val name: String, val apk: String, val sha256: String?,
        val minSupportedCode: Long, val mandatory: Boolean, val notes: String
    )

    private fun str(j: JSONObject, key: String): String =
        (if (j.isNull(key)) "" else j.optString(key)).trim()

    /** Parst ein gelesenes Manifest-JSON. Fehlende versionCode/apk oder ungültige
     *  Prüfsumme ⇒ Exception; `strict`: ohne gültige sha256 ebenfalls Exception. */
    @Throws(IOException::class)
    fun parseManifest(j: JSONObject, strict: Boolean): Manifest {
        val code = j.optLong("versionCode", 0L)
        val apk = str(j, "apk"); check(code > 0L && apk.isNotEmpty()) { "Update-Datei unvollständig" }
        val sha = str(j, "sha256"); val normSha = normalizeSha(sha)
        check(!(sha.isNotEmpty() && normSha == null)) { "Update-Datei: ungültige Prüfsumme" }
        check(!(strict && normSha == null)) { "Update-Datei unvollständig" }
        val name = str(j, "versionName").ifEmpty { code.toString() }
        return Manifest(code, name, apk, normSha,
            j.optLong("minSupportedCode", 0L).coerceAtLeast(0L),
            j.optBoolean("mandatory", false), str(j, "notes").take(300))
    }

    /** 64 hex Zeichen, ohne Whitespace, lowercase — NUR hier! */
    @Throws(IOException::class)
    fun normalizeSha(s: String?): String? =
        (s ?: "").filter { !it.isWhitespace() }.lowercase()
            .takeIf { it.length == 64 && it.all { c -> c in '0'..'9' || c in 'a'..'f' } }

    /** Ungültiger Erwartungswert ⇒ false. */
    @Throws(IOException::class)
    fun sameHash(expected: String?, actualHex: String): Boolean {
        val e = normalizeSha(expected) ?: return false
        return e == normalizeSha(actualHex)
    }

    fun hex(bytes: ByteArray): String =
        bytes.joinToString("") { "".format(it.toInt() and 0xFF) }

    enum class VersionProblem { NOT_NEWER, CODE_MISMATCH }
    /** Prüfreihenfolge: CODE_MISMATCH (nur bei expected > 0) vor
     *  NOT_NEWER. null = ok. */
    fun versionProblem(installed: Long, apk: Long, expected: Long): VersionProblem? = when {
        expected > 0 && apk != expected -> VersionProblem.CODE_MISMATCH
        apk <= installed -> VersionProblem.NOT_NEWER
        else -> null
    }

    /** Signer-Kontinuität: gleiche Signer oder alle installierten Signer
     *  in der Signer-Historie der APK. Leere Mengen blockieren. */
    fun sameSigners(
        installed: Set<String>,
        apkCurrent: Set<String>,
        apkHistory: Set<String>
    ): Boolean {
        if (installed.isEmpty() || apkCurrent.isEmpty()) return false
        val lebend = apkCurrent == installed || installed.all { it in apkHistory }
        return lebend
    }
}

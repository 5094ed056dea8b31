/*
 * Verifies a downloaded APK against the running app before the installer opens. check reads the
 * archive with the same signing flag used for the installed package, then tests the package name,
 * then the version codes via codeOf, then the signer sets built by signersOf. The first failing
 * step returns its German message, and null means every step passed. signersOf turns certificates
 * into SHA-256 strings through digest and packs them into Signers, so that UpdateLogic.sameSigners
 * only compares string sets.
 */
package com.brivenix.app.data

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import com.brivenix.app.domain.UpdateLogic
import java.io.File
import java.security.MessageDigest

/**
 * Prüft eine BEREITS HEREINGELADENE Update-APK, bevor der Installer geöffnet wird: Paket,
 * Versionscode ([UpdateLogic.versionProblem]) und Signaturschlüssel ([UpdateLogic.sameSigners]).
 * Signatur: ab API 28 über SigningInfo inkl. Rotationshistorie, davor über PackageInfo.signatures.
 * Liefert eine Fehlermeldung oder null, wenn die Datei passt.
 */
object UpdateVerify {

    fun check(c: Context, apk: File, info: UpdateInfo): String? {
        val pm = c.packageManager
        // One flag serves both packages so that their Signers come from the same source:
        // signingInfo on API 28+, signatures before it.
        val fl = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            PackageManager.GET_SIGNING_CERTIFICATES else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
        // An exception and a null result both end in the invalid-file message.
        val pi = runCatching { pm.getPackageArchiveInfo(apk.absolutePath, fl) }.getOrNull()
            ?: return "Die Datei ist keine gültige App-Datei."
        if (pi.packageName != c.packageName) return "Die Datei gehört zu einer anderen App."
        // Only a null result lets the check reach the signature comparison; each enum case maps to
        // its own message.
        when (UpdateLogic.versionProblem(AppUpdate.currentCode(c), codeOf(pi), info.code)) {
            UpdateLogic.VersionProblem.CODE_MISMATCH -> return "Die Versionsnummer passt nicht zur Update-Datei."
            UpdateLogic.VersionProblem.NOT_NEWER -> return "Die Datei ist nicht neuer als die installierte Version."
            null -> Unit
        }
        // If the installed package cannot be read, signersOf(null) yields empty sets, so the
        // result is the unverifiable message rather than a mismatch.
        val ins = signersOf(runCatching { pm.getPackageInfo(c.packageName, fl) }.getOrNull())
        val dl = signersOf(pi)
        // This is tested before the comparison so that an unreadable signature is reported apart
        // from a differing one.
        if (ins.current.isEmpty() || dl.current.isEmpty())
            return "Die Signatur konnte nicht geprüft werden."
        // Abweichende Signatur: Android würde das Update ablehnen, daher den Weg über Neuinstallation
        // und Backup nennen.
        if (!UpdateLogic.sameSigners(ins.current, dl.current, dl.history))
            return "Die Signatur passt nicht zur installierten App. Android würde das Update ablehnen. " +
                "Erstelle ein Backup, installiere die App neu und stelle das Backup wieder her."
        return null
    }

    /**
     * Both sides of the version check are Long: the full longVersionCode on API 28+, otherwise the
     * int versionCode widened.
     */
    private fun codeOf(pi: PackageInfo): Long =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pi.longVersionCode
        else @Suppress("DEPRECATION") pi.versionCode.toLong()

    /**
     * A certificate's identity here is the SHA-256 of its encoded bytes, rendered as a string by
     * UpdateLogic.hex.
     */
    private fun digest(s: Signature): String =
        UpdateLogic.hex(MessageDigest.getInstance("SHA-256").digest(s.toByteArray()))

    /**
     * history stays empty before API 28 and when there are several signers.
     */
    private class Signers(val current: Set<String>, val history: Set<String>)

    /**
     * Any exception while reading signing data gives empty sets, which check reports as
     * unverifiable.
     */
    private fun signersOf(pi: PackageInfo?): Signers = runCatching {
        if (pi == null) return Signers(emptySet(), emptySet())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val s = pi.signingInfo ?: return Signers(emptySet(), emptySet())
            val current = (s.apkContentsSigners ?: emptyArray()).map(::digest).toSet()
            // Die Historie wird nur bei genau einem Signer ausgewertet.
            val history = if (s.hasMultipleSigners()) emptySet()
                else (s.signingCertificateHistory ?: emptyArray()).map(::digest).toSet()
            Signers(current, history)
        } else {
            @Suppress("DEPRECATION") (pi.signatures ?: emptyArray()).map(::digest).toSet()
                .let { Signers(it, emptySet()) }
        }
    }.getOrElse { Signers(emptySet(), emptySet()) }
}

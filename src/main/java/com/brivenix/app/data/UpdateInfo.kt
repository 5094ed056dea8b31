package com.brivenix.app.data

/**
 * Beschreibung eines verfügbaren App-Updates.
 *
 * @param sha256           Prüfsumme der APK; leer, wenn keine angegeben ist.
 * @param minSupportedCode Mindest-Versionscode.
 * @param mandatory        Update ohne „später"-Option.
 */
data class UpdateInfo(
    val code: Long,
    val name: String,
    val apkUrl: String,
    val notes: String,
    val sha256: String = "",
    val minSupportedCode: Long = 0L,
    val mandatory: Boolean = false
)

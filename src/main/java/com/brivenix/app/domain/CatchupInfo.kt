package com.brivenix.app.domain

/**
 * Egy csatorna **visszanézési (catch-up) adatai**: a mód, a napok száma és a forrás.
 */
data class CatchupInfo(
    val mode: Int,
    val days: Int,
    val source: String = "",
)

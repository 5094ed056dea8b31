/*
 * Installs a process-wide uncaught-exception handler that writes a one-line crash summary and a
 * timestamp to private prefs, then hands the crash on to whatever handler was set before. last
 * reads that record back.
 */
package com.brivenix.app.data

import android.content.Context

/**
 * Crash-Handler: jeder Crash wird als Kurzinfo (Exception + oberste App-Frames)
 * in SharedPreferences hinterlegt; danach läuft der vorherige Handler weiter.
 */
object CrashLog {
    private const val PREFS = "novaiptv_crash"

    fun install(ctx: Context) {
        val app = ctx.applicationContext
        // The earlier handler is captured before replacing it so the chain continues after
        // recording.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            runCatching {
                // bis zu vier oberste Frames IN der App (com.brivenix.app).
                val frame = e.stackTrace
                    .filter { it.className.startsWith("com.brivenix.app") }
                    .take(4)
                    .joinToString(" < ") { "${it.fileName}:${it.lineNumber}" }
                // For example "OutOfMemoryError (Speicher voll) · Player.kt:88 < Main.kt:12"; with
                // no app frames only the class name and note remain.
                val summary = e.javaClass.simpleName +
                    (if (e is OutOfMemoryError) " (Speicher voll)" else "") +
                    if (frame.isNotEmpty()) " · $frame" else ""
                // commit writes synchronously, so the record reaches disk before the previous
                // handler runs.
                app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("last", summary)
                    .putLong("at", System.currentTimeMillis())
                    .commit()
            }
            // Runs outside runCatching, so a failure while recording still reaches the previous
            // handler.
            previous?.uncaughtException(thread, e)
        }
    }

    /** Letzter festgehaltener Crash als (Kurzinfo, Zeitstempel) — oder null. */
    fun last(ctx: Context): Pair<String, Long>? {
        val p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Null when no crash has been stored.
        val msg = p.getString("last", null) ?: return null
        return msg to p.getLong("at", 0L)
    }
}

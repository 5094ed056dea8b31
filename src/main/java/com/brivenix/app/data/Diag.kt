/*
 * Global error recorder whose fields are Compose snapshot state, so composables reading them
 * recompose whenever report runs; no method here clears them.
 */
package com.brivenix.app.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Hafif tanı ilmiği: son hata (160 karaktere kırpılır), zamanı ve toplam hata
 * sayısı Compose durumu olarak tutulur.
 */
object Diag {
    var lastError by mutableStateOf<String?>(null)
    var lastErrorAt by mutableLongStateOf(0L)
    var errorCount by mutableLongStateOf(0L)

    fun report(msg: String) {
        lastError = msg.take(160)
        // Wall-clock time; it stays 0 until the first report.
        lastErrorAt = System.currentTimeMillis()
        errorCount++
    }
}

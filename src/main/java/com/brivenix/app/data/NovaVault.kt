/*
 * Persists one JSON object, encrypted through Secrets, under the single key "vault". Read and
 * write are synchronized on the instance, so they never interleave.
 */
package com.brivenix.app.data

import android.content.Context

import org.json.JSONObject

/**
 * Encrypted JSON document kept in the "nova_device_v1" preferences.
 */
class NovaVault(context: Context) {
    private val prefs = context.applicationContext
        .getSharedPreferences("nova_device_v1", Context.MODE_PRIVATE)

    @Synchronized
    fun read(): JSONObject? {
        // Nothing stored yet yields null, while a failed decryption throws.
        val envelope = prefs.getString("vault", null) ?: return null
        val plain = Secrets.decrypt(envelope)
            ?: throw IllegalStateException("Secure storage unavailable.")
        return JSONObject(plain)
    }

    @Synchronized
    fun write(value: JSONObject) {
        val envelope = Secrets.encrypt(value.toString())
            ?: throw IllegalStateException("Secure storage unavailable.")
        // commit() writes synchronously and returns false on failure, which check turns into an
        // IllegalStateException.
        check(prefs.edit().putString("vault", envelope).commit()) {
            "Check failed."
        }
    }
}

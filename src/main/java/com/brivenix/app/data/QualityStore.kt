/*
 * The quality chosen by hand for a title, read while composing cards and badges. It is the
 * quality part of the per-title choice VariantPref keeps (profile-specific), so init only needs
 * the application context; get returns null before init or when nothing was chosen.
 */
package com.brivenix.app.data

import android.content.Context

object QualityStore {
    @Volatile private var app: Context? = null

    fun init(c: Context) { app = c.applicationContext }

    /** Gespeicherte Qualität des Titels [id], z. B. "FHD"; null ohne Wahl. */
    fun get(id: String): String? = app?.let { VariantPref.get(it, id).first }
}

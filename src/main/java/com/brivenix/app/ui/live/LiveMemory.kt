/*
 * Stores and reads one string, "sel", in the preferences that Profiles.sp returns. sel is null
 * until setSel is first called.
 */
package com.brivenix.app.ui.live

import android.content.Context

import com.brivenix.app.Profiles

object LiveMemory {
    fun sel(c: Context): String? = Profiles.sp(c, "novaiptv_live").getString("sel", null)
    fun setSel(c: Context, k: String) = Profiles.sp(c, "novaiptv_live").edit().putString("sel", k).apply()
}

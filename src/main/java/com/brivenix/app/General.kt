/*
 * The general app settings (start, region, view, design, player aspect, live bundling, sport live
 * results) in the active profile's prefs file novaiptv_general, mirrored into Compose state so
 * screens that read them recompose when a setter runs. init loads them (again) from the profile
 * that is active then and applies the stored language as the default locale, which i18n Lang
 * follows. Each setter changes its values and writes them at once. resetKeys and resetAll remove
 * stored keys and load the defaults; the parental keys that share the file are not General's and
 * stay. The storage areas (title infos, playlist cache, images) are measured and cleared here too.
 */
package com.brivenix.app

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.SystemClock
import android.text.format.DateFormat
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.os.ConfigurationCompat
import coil.Coil
import java.io.File
import java.util.Locale
import java.util.TimeZone

object General {
    private const val PREFS = "novaiptv_general"

    /** Labels of the player aspect modes; [defaultAspect] is an index into it. */
    val ASPECT_NAMES = listOf("Einpassen", "Zoom (Rand abschneiden)", "Strecken")

    /** Labels of the app-wide text sizes; [textScaleIdx] is an index into it. */
    val TEXT_SCALES = listOf("Klein", "Normal", "Groß", "Sehr groß")
    private val TEXT_FACTORS = floatArrayOf(0.9f, 1f, 1.15f, 1.3f)

    /** Every key General writes; resetAll removes these and leaves the parental keys. */
    private val KEYS = setOf(
        "resume_live", "resume_vod", "confirm_exit", "lang", "tz_id", "time_fmt",
        "card_size", "card_art", "preview_style", "per_row", "kino_per_row",
        "text_scale", "show_clock", "fit_x", "fit_y", "aspect", "bundle_live", "sport_live")

    /**
     * Set once the start of this launch was dealt with (resume or a first pick), so it runs once
     * per session. Not stored.
     */
    var startupHandled = false

    // Start
    var resumeLive by mutableStateOf(false)
        private set
    var resumeVod by mutableStateOf(false)
        private set
    /** Back has to be pressed twice on the home page to leave. */
    var confirmExit by mutableStateOf(true)
        private set

    // Region. An empty lang or tzId follows the device.
    var lang by mutableStateOf("")
        private set
    var tzId by mutableStateOf("")
        private set
    /** 0 = as the device, 1 = 24 hours, 2 = 12 hours. */
    var timeFmt by mutableIntStateOf(0)
        private set
    /** Whether the device itself uses the 24-hour format; read by init. */
    var sys24 by mutableStateOf(true)
        private set

    // View
    /** 0 = small, 1 = normal, 2 = large cards. */
    var cardSize by mutableIntStateOf(1)
        private set
    /** 0 = cover, 1 = scene picture for movies and series. */
    var cardArt by mutableIntStateOf(0)
        private set
    /** 0 = infos on the poster, 1 = wide scene picture. */
    var previewStyle by mutableIntStateOf(0)
        private set
    /** Titles per row; 0 = automatic. */
    var perRow by mutableIntStateOf(0)
        private set
    /** Titles per row in the cinema view; 0 = automatic. */
    var kinoPerRow by mutableIntStateOf(0)
        private set

    // Design
    var textScaleIdx by mutableIntStateOf(1)
        private set
    var showClock by mutableStateOf(true)
        private set
    /** Screen edge insets in percent of the width and height (0 = none). */
    var fitX by mutableIntStateOf(0)
        private set
    var fitY by mutableIntStateOf(0)
        private set

    // Player and live
    var defaultAspect by mutableIntStateOf(0)
        private set
    /** Bundle the quality variants of a channel into one entry. */
    var bundleLive by mutableStateOf(true)
        private set
    /** Live sport results are fetched only when this is on. */
    var sportLive by mutableStateOf(false)
        private set

    /** Time of the last user activity that a screen reported, in elapsed-realtime ms. */
    var lastActivity = 0L
        private set

    private fun prefs(c: Context): SharedPreferences = Profiles.sp(c, PREFS)

    fun init(c: Context) {
        sys24 = DateFormat.is24HourFormat(c)
        val p = prefs(c)
        resumeLive = p.getBoolean("resume_live", false)
        resumeVod = p.getBoolean("resume_vod", false)
        confirmExit = p.getBoolean("confirm_exit", true)
        lang = p.getString("lang", "") ?: ""
        tzId = p.getString("tz_id", "") ?: ""
        timeFmt = p.getInt("time_fmt", 0).coerceIn(0, 2)
        cardSize = p.getInt("card_size", 1).coerceIn(0, 2)
        cardArt = p.getInt("card_art", 0).coerceIn(0, 1)
        previewStyle = p.getInt("preview_style", 0).coerceIn(0, 1)
        perRow = p.getInt("per_row", 0).coerceAtLeast(0)
        kinoPerRow = p.getInt("kino_per_row", 0).coerceAtLeast(0)
        textScaleIdx = p.getInt("text_scale", 1).coerceIn(0, TEXT_SCALES.size - 1)
        showClock = p.getBoolean("show_clock", true)
        fitX = p.getInt("fit_x", 0).coerceAtLeast(0)
        fitY = p.getInt("fit_y", 0).coerceAtLeast(0)
        defaultAspect = p.getInt("aspect", 0).coerceIn(0, ASPECT_NAMES.size - 1)
        bundleLive = p.getBoolean("bundle_live", true)
        sportLive = p.getBoolean("sport_live", false)
        applyLocale()
    }

    @JvmName("markStartupHandled")
    fun setStartupHandled(v: Boolean) { startupHandled = v }

    /** Marks the user as active now. */
    fun activityReset() { lastActivity = SystemClock.elapsedRealtime() }

    /** Font scale factor of the chosen text size. */
    fun textFactor(): Float = TEXT_FACTORS[textScaleIdx.coerceIn(0, TEXT_FACTORS.size - 1)]

    /** The chosen time zone, or the device's. */
    fun zone(): TimeZone = if (tzId.isEmpty()) TimeZone.getDefault() else TimeZone.getTimeZone(tzId)

    /** Makes the chosen language (or the device's, for "") the default locale. */
    private fun applyLocale() {
        val sys = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0] ?: Locale.getDefault()
        Locale.setDefault(if (lang.isEmpty()) sys else Locale.forLanguageTag(lang))
    }

    fun setLang(c: Context, code: String) {
        lang = code; prefs(c).edit().putString("lang", code).apply(); applyLocale()
    }
    fun setTz(c: Context, id: String) { tzId = id; prefs(c).edit().putString("tz_id", id).apply() }
    fun setTimeFmt(c: Context, v: Int) { timeFmt = v; prefs(c).edit().putInt("time_fmt", v).apply() }
    fun setCardView(c: Context, size: Int, art: Int) {
        cardSize = size; cardArt = art
        prefs(c).edit().putInt("card_size", size).putInt("card_art", art).apply()
    }
    fun setPreviewStyle(c: Context, v: Int) { previewStyle = v; prefs(c).edit().putInt("preview_style", v).apply() }
    fun setPerRow(c: Context, v: Int) { perRow = v; prefs(c).edit().putInt("per_row", v).apply() }
    fun setKinoPerRow(c: Context, v: Int) { kinoPerRow = v; prefs(c).edit().putInt("kino_per_row", v).apply() }
    fun setTextScale(c: Context, i: Int) { textScaleIdx = i; prefs(c).edit().putInt("text_scale", i).apply() }
    fun setAspect(c: Context, i: Int) { defaultAspect = i; prefs(c).edit().putInt("aspect", i).apply() }
    fun setSportLive(c: Context, v: Boolean) { sportLive = v; prefs(c).edit().putBoolean("sport_live", v).apply() }
    fun toggleSportLive(c: Context) = setSportLive(c, !sportLive)

    /** Removes the given keys and loads the defaults in their place. */
    fun resetKeys(c: Context, keys: Set<String>) {
        if (keys.isEmpty()) return
        prefs(c).edit().apply { keys.forEach { remove(it) } }.apply()
        init(c)
    }

    fun resetAll(c: Context) = resetKeys(c, KEYS)

    /** The storage areas the settings show, with their size and a clear. */
    enum class Area(val title: String, val note: String) {
        META("Titel-Infos", "Cover, Beschreibungen, Bewertungen"),
        PLAYLIST("Playlist-Zwischenspeicher", "Schneller Start ohne Wartezeit"),
        IMAGES("Bilder", "Zwischengespeicherte Cover und Hintergründe"),
    }
    val AREAS: List<Area> = Area.entries

    /** The files of an area that lie on disk (images excepted: Coil keeps those). */
    private fun files(c: Context, a: Area): List<File> = when (a) {
        Area.META -> listOf(File(c.filesDir, "meta3"))
        Area.PLAYLIST -> c.filesDir.listFiles { f -> f.name.startsWith("pl_") }?.toList().orEmpty()
        Area.IMAGES -> emptyList()
    }

    /** Bytes an area takes on disk. */
    fun areaSize(c: Context, a: Area): Long =
        if (a == Area.IMAGES) Coil.imageLoader(c).diskCache?.size ?: 0L
        else files(c, a).sumOf { f -> f.walkBottomUp().filter { it.isFile }.sumOf { it.length() } }

    /** Deletes what an area holds; the app loads it again when needed. */
    fun clearArea(c: Context, a: Area) {
        if (a == Area.IMAGES) {
            val loader = Coil.imageLoader(c)
            loader.memoryCache?.clear()
            loader.diskCache?.clear()
            return
        }
        for (f in files(c, a)) {
            // The metadata folder stays and only its content goes.
            if (f.isDirectory) f.listFiles()?.forEach { it.deleteRecursively() } else f.delete()
        }
    }

    /** Removes the metadata folders of older versions (the current one is meta3). */
    fun cleanupLegacy(c: Context) {
        for (name in listOf("meta", "meta2")) File(c.filesDir, name).deleteRecursively()
    }
}

/*
 * Maps settings pages, identified by the integer constants 0 to 8, to the preference keys that a
 * reset of that page clears. Keys are split across two stores: one map lists keys of the app
 * settings store and the other lists keys of the general store. A caller first checks hasReset for
 * a page, then fetches that page's keys from both lookups. A page absent from a map yields an
 * empty set, so REGION clears only general keys, and MENU, AUDIO and GENRES clear only app
 * settings keys.
 */
package com.brivenix.app.domain

object SettingsResetLogic {

    const val GENERAL = 0
    const val REGION = 1
    const val VIEW = 2
    const val DESIGN = 3
    const val MENU = 4
    const val PLAYER = 5
    const val AUDIO = 6
    const val GENRES = 7
    const val LIVE = 8

    /**
     * Spans every page constant, so each page, including LIVE, offers a reset.
     */
    val RESETTABLE = GENERAL..LIVE

    private val appSettingsKeyMap: Map<Int, Set<String>> = mapOf(
        GENERAL to setOf("sys_kb"),
        VIEW to setOf("grid_cols", "grid_rows", "card_w"),
        DESIGN to setOf(
            "look_accent", "look_custom", "look_custom2", "look_bg", "look_motion", "look_scale"
        ),
        MENU to setOf("menu_order", "menu_hidden"),
        PLAYER to setOf(
            "seek_step", "skip_intro", "show_info", "auto_next", "hide_sec", "show_end",
            "auto_skip", "auto_outro", "clock_on", "clock_pos", "clock_opacity",
            "clock_size", "clock_bg", "clock_bg_op",
            "buf_mode", "buf_learned", "auto_fps"
        ),
        AUDIO to setOf(
            "audio_lang", "audio_lang2", "sub_lang", "sub_mode", "cc_pref", "sub_size",
            "sub_color", "sub_bg", "sub_edge"
        ),
        GENRES to setOf(
            "novaiptv_filter"
        )
    )

    private val generalKeyMap: Map<Int, Set<String>> = mapOf(
        GENERAL to setOf("auto_start", "start_tab", "resume_live", "resume_vod", "confirm_exit"),
        REGION to setOf("lang", "tz_id", "time_fmt"),
        VIEW to setOf(
            "card_size", "card_art", "preview_style", "hero_sec", "per_row",
            "kino_per_row"
        ),
        DESIGN to setOf("font2", "font", "text_scale", "show_clock", "fit_x", "fit_y"),
        PLAYER to setOf("aspect"),
        LIVE to setOf("bundle_live")
    )

    /**
     * True only for 0 through 8; any other number, such as -1 or 9, gives false.
     */
    fun hasReset(page: Int): Boolean = page in RESETTABLE

    /**
     * Returns an empty set rather than null for pages with no entry, so callers can iterate
     * without checks.
     */
    fun appSettingsKeys(page: Int): Set<String> = appSettingsKeyMap[page].orEmpty()

    fun generalKeys(page: Int): Set<String> = generalKeyMap[page].orEmpty()
}

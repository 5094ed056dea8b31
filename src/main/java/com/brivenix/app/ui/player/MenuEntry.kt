package com.brivenix.app.ui.player

/** Запись в меню настроек плеера. */
internal class MenuEntry(
    val id: Int,
    val label: String,
    val trailing: String?,
    val chevron: Boolean,
)

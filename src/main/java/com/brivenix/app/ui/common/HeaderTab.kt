package com.brivenix.app.ui.common

/** Header-Button mit Label, Icon, Kennung und Klick-Aktion. */
class HeaderTab(
    val label: String,
    val icon: AIcon,
    val id: String,
    val onClick: () -> Unit,
)

package com.brivenix.app.ui.home

import com.brivenix.app.domain.Item

// Непустые группы списка без повторов, не больше 300.
internal fun boomerPickerGroups(list: List<Item>): List<String> =
    list.map { it.group }.filter { it.isNotBlank() }.distinct().take(300)

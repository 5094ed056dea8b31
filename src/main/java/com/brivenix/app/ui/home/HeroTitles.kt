package com.brivenix.app.ui.home

import com.brivenix.app.domain.Item

/** Элементы hero и вкладка, к которой они относятся (по умолчанию -1). */
data class HeroTitles(val tab: Int = -1, val items: List<Item> = emptyList())

package com.brivenix.app.ui.home

import androidx.compose.ui.graphics.Color

/** Пункт навигации главного экрана: вкладка, подпись, подсказка, цвет и картинка. */
internal data class HomeDestination(val tab: Int, val label: Int, val hint: Int, val color: Color, val image: Int)

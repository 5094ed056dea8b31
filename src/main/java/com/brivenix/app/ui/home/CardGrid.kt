package com.brivenix.app.ui.home

import androidx.compose.ui.unit.Dp

/** Размеры карточек: ширина landscape, постера, канала, отступ, широкая карточка
 * и отступ между постерами. */
class CardGrid(val land: Dp, val poster: Dp, val chan: Dp, val gap: Dp, val wide: Dp, val posterGap: Dp)

/*
 * Configures a BlockLayout for BOOMER_BLOCKS with four fixedOn ids.
 */
package com.brivenix.app.ui.home

object BoomerLayout : BlockLayout(
    prefKey = "novaiptv_boomerlayout",
    allBlocks = BOOMER_BLOCKS,
    fixedOn = setOf("wl", "hist", "newm", "news")
)

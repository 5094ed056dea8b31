package com.brivenix.app.ui.home

/** The Home screen's block layout. */
object HomeLayout : BlockLayout("novaiptv_homelayout", HOME_BLOCKS, setOf("favch", "hist"))

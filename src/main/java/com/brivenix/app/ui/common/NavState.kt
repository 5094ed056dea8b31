package com.brivenix.app.ui.common

/** The currently selected tab. */
object NavState { var tab = 0 }

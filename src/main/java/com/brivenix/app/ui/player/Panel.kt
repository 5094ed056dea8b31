/*
 * Lists file-private panel states, with NONE as the explicit no-panel value.
 */
package com.brivenix.app.ui.player

internal enum class Panel { NONE, TRACKS, SUBSEARCH, SUBSTYLE, QUALITY, SPEED, ASPECT, MENU, STEP, EPISODES, SLEEP, ARCHIVE, CLOCK }

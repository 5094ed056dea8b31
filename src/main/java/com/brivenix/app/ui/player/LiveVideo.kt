/*
 * Immutable video width, height and frame rate, with data-class value equality.
 */
package com.brivenix.app.ui.player

data class LiveVideo(val width: Int, val height: Int, val fps: Int)

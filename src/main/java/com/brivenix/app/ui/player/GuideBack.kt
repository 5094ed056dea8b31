/*
 * Holds a globally shared volatile timestamp, starting at 0, and an optional no-argument callback.
 */
package com.brivenix.app.ui.player

object GuideBack {
    @Volatile var mutedUntil: Long = 0L
    var handler: (() -> Unit)? = null
}

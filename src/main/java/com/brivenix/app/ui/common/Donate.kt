/*
 * Keeps the donation link and a shorter form for display.
 */
package com.brivenix.app.ui.common

/**
 * The donation link.
 */
object Donate {
    const val URL = "https://codecanyon.net/user/sampleseller"

    /** [URL] without a leading "https://www.". */
    val SHORT: String get() = URL.removePrefix("https://www.")
}

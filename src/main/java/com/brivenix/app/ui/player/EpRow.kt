/*
 * Pairs an optional header string with an optional episode, either of which may be null.
 */
package com.brivenix.app.ui.player

import com.brivenix.app.domain.Episode

internal class EpRow(val header: String?, val ep: Episode?)

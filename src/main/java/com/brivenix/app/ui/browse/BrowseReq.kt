/*
 * What a browse screen is opened with: its title, the items it lists and the sort it starts with
 * (an index into the sort choices; BrowseState clamps it to 0..8). StalkerMore replaces items via
 * copy when it pages in more titles.
 */
package com.brivenix.app.ui.browse

import com.brivenix.app.domain.Item

/** Anfrage zum Öffnen der Bibliothek. */
data class BrowseReq(val title: String, val items: List<Item>, val sort: Int)

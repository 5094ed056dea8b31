package com.brivenix.app.ui.browse

import com.brivenix.app.domain.Item

// Filters and sorts the request's items by the given key.
internal suspend fun loadFilteredList(req: BrowseReq, key: BrowseKey): List<Item> = filterAndSort(req.items, key)

package com.brivenix.app.ui.browse

// Facets computed from the request's items.
internal suspend fun loadFacets(req: BrowseReq): Facets = facetsOf(req.items)

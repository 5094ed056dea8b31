package com.brivenix.app.ui.detail

import com.brivenix.app.domain.EpisodeLogic

// No content type; the lookup still checks the index.
internal class EpisodeGroupContentType(private val items: List<EpisodeLogic.Group>) : (Int) -> Any? { override fun invoke(i: Int): Any? { items[i]; return null } }

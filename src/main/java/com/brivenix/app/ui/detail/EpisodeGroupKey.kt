/*
 * Builds lazy-list keys by passing each index and its group to key.
 */
package com.brivenix.app.ui.detail

import com.brivenix.app.domain.EpisodeLogic

internal class EpisodeGroupKey(private val key: (Int, Any?) -> Any, private val items: List<EpisodeLogic.Group>) : (Int) -> Any {
    override fun invoke(i: Int) = key(i, items[i])
}

/*
 * Cycles the live source index through srcNames and falls back to ALL when the selected category
 * key no longer resolves.
 */
package com.brivenix.app.ui.live

import androidx.compose.runtime.MutableState

import com.brivenix.app.ChannelLists

// Moves to the next source (or back to -1) and resets an unknown category selection
internal class SourceAdvanceAction17(private val srcK: Int, private val srcNames: List<String>, private val sel: MutableState<String>) : () -> Unit {
    override fun invoke() {
        // With three names, srcK=2 gives -1 and srcK=-1 gives 0.
        LiveSource.k = if (srcK + 1 >= srcNames.size) -1 else srcK + 1
        if (sel.value != "#FAV" && sel.value != "ALL" &&
            ChannelLists.byKey(sel.value) == null) sel.value = "ALL"
    }
}

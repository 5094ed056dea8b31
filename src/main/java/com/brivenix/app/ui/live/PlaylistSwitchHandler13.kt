/*
 * Handles a pick from the playlist menu: it closes the menu, retargets LiveSource.k and always
 * resets the category selection to ALL.
 */
package com.brivenix.app.ui.live

import android.content.Context

import androidx.compose.runtime.MutableState

import com.brivenix.app.data.PlaylistStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PlaylistSwitchHandler13(private val multiView: Boolean, private val off: Int, private val plScope: CoroutineScope, private val plOpen: MutableState<Boolean>, private val plBack: MutableState<Boolean>, private val ctx: Context, private val sel: MutableState<String>) : (Int) -> Unit {
    override fun invoke(i: Int) {
        plOpen.value = false; plBack.value = true
        when {
            // In multi-view mode row 0 is the entry that clears the source index.
            multiView && i == 0 -> LiveSource.k = -1
            else -> {
                // off turns a row index into a playlist index, e.g. i=3 with off=1 gives pl=2.
                val pl = i - off
                // A negative k means the playlist is not shown, so the switch runs asynchronously
                // in plScope.
                val k  = PlaylistStore.shownIndex(pl)
                if (k >= 0) { if (multiView) LiveSource.k = k }   // shown → aç
                else { LiveSource.k = -1
                       plScope.launch { PlaylistStore.switchTo(ctx, pl) } } // farklı → değiştir
            }
        }
        sel.value = "ALL"
    }
}

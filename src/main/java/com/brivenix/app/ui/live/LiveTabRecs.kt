/*
 * Maps every recording from Recorder.list to an Item using Recorder.itemOf.
 */
package com.brivenix.app.ui.live

import android.content.Context
import com.brivenix.app.Recorder
import com.brivenix.app.domain.Item

suspend fun loadRecordings(ctx: Context): List<Item> {
    return Recorder.list(ctx).map { Recorder.itemOf(it) }
}

/*
 * A producer for produceState that first publishes the given item as is. Only when LazySeries
 * marks it as a stub does it suspend on LazySeries.load and swap in the result.
 */
package com.brivenix.app

import android.content.Context
import androidx.compose.runtime.ProduceStateScope
import com.brivenix.app.data.LazySeries
import com.brivenix.app.domain.Item

/**
 * Holds the series item and resolves it on demand: a stub series is
 * replaced by the loaded version once available. Regular items pass through
 * untouched.
 */
internal suspend fun ProduceStateScope<Item?>.loadSeriesItem(seriesBase: Item?, ctx: Context) {
    value = seriesBase
    if (seriesBase == null || !LazySeries.isStub(seriesBase)) return
    // A null result from load leaves the stub as the state value.
    LazySeries.load(ctx, seriesBase)?.let { value = it }
}

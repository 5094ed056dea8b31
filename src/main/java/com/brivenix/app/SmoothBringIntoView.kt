/*
 * The bring-into-view spec of the whole app (moved here from MainActivityKt.kt so that screens can
 * use it before that file compiles): a 280 ms ease that scrolls an item that is cut off at one
 * edge fully into view with 90 px to spare. The home rows and PivotSpec read it as smoothSpec.
 */
package com.brivenix.app

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.BringIntoViewSpec

val SmoothSpec = object : BringIntoViewSpec {
    override val scrollAnimationSpec: TweenSpec<Float> =
        tween(durationMillis = 280, easing = FastOutSlowInEasing)

    override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float {
        val offsetStart = offset
        val offsetEnd = offset + size
        // No scroll when the item already fits, or when it overflows both edges at once, since no
        // single scroll could show it fully.
        if (offsetStart >= 0f && offsetEnd <= containerSize) return 0f
        if (offsetStart < 0f && offsetEnd > containerSize) return 0f
        // scroll 90px past the item's edge so it isn't flush with the container
        val fraction = when {
            // For example, offset -30 in a 500px container gives -120, while offset 450 with size
            // 100 gives 550 - 500 + 90 = 140.
            offsetStart < 0f -> offsetStart - 90f
            else             -> offsetEnd - containerSize + 90f
        }
        return fraction
    }
}

// Its own JVM name: both getters would otherwise be getSmoothSpec.
@get:JvmName("smoothSpecLc")
val smoothSpec: BringIntoViewSpec get() = SmoothSpec

/*
 * Scrolls a lazy list so a focused child's leading edge lands at the pivot fraction of the
 * container. Children at least 45% of the container use smoothSpec instead. The list lambda is
 * read on every call, so the current scroll limits apply.
 */
package com.brivenix.app.ui.home

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.lazy.LazyListState

import com.brivenix.app.data.Look
import com.brivenix.app.smoothSpec

import kotlin.math.abs

@OptIn(ExperimentalFoundationApi::class)
class PivotSpec(private val pivot: Float, private val list: () -> LazyListState) : BringIntoViewSpec {
    override val scrollAnimationSpec: TweenSpec<Float> = tween(
        durationMillis = if (Look.motion == 0) 1 else 380, easing = FastOutSlowInEasing)
    override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float {
        // Large items fall back to the default smooth scrolling behaviour
        if (size >= containerSize * 0.45f) return smoothSpec.calculateScrollDistance(offset, size, containerSize)
        // E.g. pivot 0.3, container 1000, offset 450 gives raw 150, a forward scroll of 150.
        val raw = offset - containerSize * pivot
        val s = list()
        // Don't overshoot the end: if raw would scroll past, and no more content, bail
        if (raw < 0f && !s.canScrollBackward) return 0f
        if (raw > 0f && !s.canScrollForward) return 0f
        // Shifts under 2 px are dropped.
        if (abs(raw) < 2f) return 0f
        return raw
    }
}

/*
 * Press-feedback scale: callers read scale while drawing and call pulse on select, which runs the
 * animation in the supplied scope.
 */
package com.brivenix.app.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

import com.brivenix.app.data.Look

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Tiny spring scale that snaps down on select and settles back.
 *  Does nothing when [Look.motion] is 0. */
class Pulse(
    private val anim: Animatable<Float, AnimationVector1D>,
    private val scope: CoroutineScope,
) {
    val scale: Float get() = anim.value
    fun pulse() {
        if (Look.motion == 0) return
        scope.launch {
            // snapTo cancels any running animation, so repeated presses restart from 0.93 instead
            // of stacking.
            anim.snapTo(0.93f)
            anim.animateTo(1f, spring(dampingRatio = 0.45f, stiffness = 1500f))
        }
    }
}

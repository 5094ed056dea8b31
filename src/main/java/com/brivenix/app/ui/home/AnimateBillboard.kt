/*
 * Drives a float animation toward 1 for active or 0 for inactive, following the Look.motion
 * setting.
 */
package com.brivenix.app.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import com.brivenix.app.data.Look

// Moves `bbAnim` to 1 or 0: snaps when motion is 0, otherwise
// tweens over 520 ms.
internal suspend fun animateBillboard(
    bbAnim: Animatable<Float, AnimationVector1D>,
    active: Boolean,
) {
    val target = if (active) 1f else 0f
    // Any nonzero motion value takes the 520 ms tween; snapTo jumps at once with no frames.
    if (Look.motion == 0) bbAnim.snapTo(target) else bbAnim.animateTo(target, tween(520))
}

/*
 * Pairs an item with its own animatable float alpha, so each item can fade independently.
 */
package com.brivenix.app.ui.live

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

import com.brivenix.app.domain.Item

internal class BackdropFade(val item: Item, val alpha: Animatable<Float, AnimationVector1D>)

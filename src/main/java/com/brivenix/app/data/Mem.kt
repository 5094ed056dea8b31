/*
 * Memory rules of the app: the device's memory tier (0 = small, 1 = middle, 2 = large) sizes the
 * image cache and the number of image decoders, heapTight tells whether the heap is filled beyond
 * a share, trim drops the image memory cache, and loadControl sizes the player buffer from the
 * buffer setting (or what the automatic mode learned) and the tier.
 */
package com.brivenix.app.data

import android.app.ActivityManager
import android.content.Context

import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.LoadControl

import coil.Coil

object Mem {
    /** From the heap the system gives the app: below 128 MB small, below 256 MB middle. */
    fun tier(c: Context): Int {
        val am = c.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return 1
        return when {
            am.isLowRamDevice || am.memoryClass < 128 -> 0
            am.memoryClass < 256 -> 1
            else -> 2
        }
    }

    /** Share of the app's memory the image memory cache may take. */
    fun imageCachePercent(tier: Int): Double = when (tier) { 0 -> 0.10; 1 -> 0.15; else -> 0.25 }

    /** Bitmaps decoded at the same time. */
    fun imageDecoders(tier: Int): Int = when (tier) { 0 -> 1; 1 -> 2; else -> 4 }

    /** True when the used heap is above [share] of the most the heap may grow to. */
    fun heapTight(share: Double): Boolean {
        val rt = Runtime.getRuntime()
        return rt.totalMemory() - rt.freeMemory() > rt.maxMemory() * share
    }

    /** Frees what can be loaded again: the decoded images held in memory. */
    fun trim(c: Context) {
        runCatching { Coil.imageLoader(c).memoryCache?.clear() }
    }

    /**
     * Buffer step 1 (normal) to 3 (very large): the setting, or in automatic mode normal plus the
     * steps learned after stalls. The step sets the buffered time; the byte cap grows with the
     * step and the tier.
     */
    fun loadControl(c: Context): LoadControl {
        val step = (if (AppSettings.bufferMode == 0) 1 + AppSettings.bufferLearned else AppSettings.bufferMode).coerceIn(1, 3)
        val (minMs, maxMs) = when (step) { 1 -> 15_000 to 50_000; 2 -> 30_000 to 90_000; else -> 60_000 to 180_000 }
        val capMb = when (tier(c)) { 0 -> 16; 1 -> 32; else -> 64 } * step
        return DefaultLoadControl.Builder()
            .setBufferDurationsMs(minMs, maxMs, 2_500, 5_000)
            .setTargetBufferBytes(capMb * 1024 * 1024)
            .setPrioritizeTimeOverSizeThresholds(false)
            .build()
    }
}

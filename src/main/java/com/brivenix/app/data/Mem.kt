/*
 * Memory rules of the app: the device's memory tier (0 = small, 1 = middle, 2 = large) sizes the
 * image cache and the number of image decoders, heapTight tells whether the heap is filled beyond
 * a share, trim drops the image memory cache, and loadControl sizes the player buffer from the
 * buffer setting (or what the automatic mode learned), the tier and the heap (BufferLogic).
 */
package com.brivenix.app.data

import android.app.ActivityManager
import android.content.Context

import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.LoadControl

import coil.Coil

import com.brivenix.app.domain.BufferLogic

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
     * Buffer level 0 (normal) to 2 (very large) from BufferLogic: the setting, or in automatic mode
     * the level learned after stalls. BufferLogic scales the normal buffer (15 s / 50 s, playback
     * after 2.5 s / 5 s, the tier's byte cap) to the level, and the byte cap is at least 12 % of
     * the heap (at most 64 MiB).
     */
    fun loadControl(c: Context): LoadControl {
        val level = BufferLogic.level(AppSettings.bufferMode, AppSettings.bufferLearned)
        val capMb = when (tier(c)) { 0 -> 16; 1 -> 32; else -> 64 }
        val b = BufferLogic.scale(intArrayOf(15_000, 50_000, 2_500, 5_000, capMb * 1024 * 1024), level)
        return DefaultLoadControl.Builder()
            .setBufferDurationsMs(b[0], b[1], b[2], b[3])
            .setTargetBufferBytes(BufferLogic.byteLimit(b[4], Runtime.getRuntime().maxMemory()))
            .setPrioritizeTimeOverSizeThresholds(false)
            .build()
    }
}

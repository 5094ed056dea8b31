/*
 * Probes once whether the ffmpeg audio renderer can be constructed, then builds a renderer factory
 * that turns extension renderers on or off to match. The probe result is cached in `checked` and
 * `ok`, and `factory` reads it through `available`.
 */
package com.brivenix.app.data

import android.content.Context
import android.os.Handler
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink

/**
 * Software audio decoding as a fallback for codecs the device can't decode in
 * hardware. The ffmpeg extension renderer is only enabled when probing it succeeds,
 * so a reflection/linkage failure cannot abort player construction.
 */
@OptIn(UnstableApi::class)
object SoftAudio {
    /**
     * Set before the probe runs, so every later call returns the cached `ok` without probing
     * again.
     */
    private var checked = false
    private var ok = false

    /** True when the ffmpeg-audio renderer is bundled and usable on this device. */
    fun available(ctx: Context): Boolean {
        if (checked) return ok
        checked = true
        ok = try {
            // Loading the class by name means a missing extension shows up as a caught exception
            // here, not as a crash.
            val cls = Class.forName("androidx.media3.decoder.ffmpeg.FfmpegAudioRenderer")
            val cons = cls.getConstructor(
                Handler::class.java,
                AudioRendererEventListener::class.java,
                AudioSink::class.java,
            )
            // Passes a null handler and listener, because only successful construction matters.
            cons.newInstance(null, null, DefaultAudioSink.Builder(ctx.applicationContext).build())
            true
        } catch (_: Throwable) {
            false
        }
        return ok
    }

    /**
     * Renderer factory: extension renderers on when the ffmpeg renderer is available,
     * off otherwise, with decoder fallback enabled.
     */
    fun factory(ctx: Context): DefaultRenderersFactory =
        DefaultRenderersFactory(ctx)
            .setExtensionRendererMode(if (available(ctx)) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
            .setEnableDecoderFallback(true)
}

/*
 * Builds the ExoPlayer used for IPTV playback, combining OkHttp-based loading, the SoftAudio
 * renderers, Mem load control and the IPTV retry policy into one instance. Each call creates a new
 * player that the caller owns and must release.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.media3.common.C
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

fun createIptvPlayer(context: Context): ExoPlayer {
    // Timeouts come from Net.withTimeouts(10, 15), and this user agent string is sent on every
    // HTTP stream request made through the factory.
    val httpDataSourceFactory = OkHttpDataSource.Factory(Net.withTimeouts(10, 15))
        .setUserAgent("VLC/3.0.21 LibVLC/3.0.21")

    // DefaultDataSource sends http(s) URIs to the OkHttp factory and handles local, asset and
    // content URIs itself.
    val dataSourceFactory = DefaultDataSource.Factory(context, httpDataSourceFactory)
    // HostFailover umhüllt die Standardquelle, TapAwareDataSource liegt darüber
    val player = ExoPlayer.Builder(context, SoftAudio.factory(context))
        .setLoadControl(Mem.loadControl(context))
        .setWakeMode(C.WAKE_MODE_NETWORK)
        .setMediaSourceFactory(
            DefaultMediaSourceFactory(context)
                .setDataSourceFactory(
                    TapAwareDataSource.Factory(HostFailover.DataSourceWrapper.Factory(dataSourceFactory))
                )
                .setLoadErrorHandlingPolicy(IptvLoadErrorPolicy())
        )
        .build()
    // Bildwiederholrate nur anpassen, wenn in den Einstellungen aktiviert
    player.videoChangeFrameRateStrategy =
        if (AppSettings.autoFps) C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_ONLY_IF_SEAMLESS
        else C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_OFF
    return player
}

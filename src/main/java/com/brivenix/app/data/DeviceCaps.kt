/*
 * Detects the display's height and whether a hardware HEVC decoder supports 3840x2160, and stores
 * both in fields that summary reports. initAsync runs init on a background thread with the
 * application context. init is synchronized and guarded by done, so detection completes at most
 * once. Until it finishes, the fields keep their defaults of 0 and false. online checks network
 * connectivity on its own, without needing init.
 */
package com.brivenix.app.data

import android.content.Context
import android.media.MediaCodecList
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.os.Build
import android.view.WindowManager

/**
 * Geräteerkennung: physische Bildschirmhöhe und ein Hardware-HEVC-Decoder
 * für 3840x2160.
 */
object DeviceCaps {

    /**
     * Stays 0 when detection has not run or has failed.
     */
    var displayHeight: Int = 0
        private set

    /** Hardware-HEVC-Decoder bis 3840x2160. */
    var hevc4k: Boolean = false
        private set

    @Volatile private var done = false

    /** Führt [init] in einem eigenen Thread aus. */
    fun initAsync(c: Context) {
        if (done) return
        val app = c.applicationContext
        // Any exception thrown by init is swallowed here, so the fields keep their defaults.
        Thread({ runCatching { init(app) } }, "device-caps").start()
    }

    @Synchronized
    fun init(c: Context) {
        if (done) return
        // Example: a mode of 3840x1600 gives max(1600, 3840*9/16 = 2160) = 2160, so a wide panel
        // is rated by its width.
        displayHeight = runCatching {
            val dm = c.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val dd = dm.defaultDisplay
            // größte Höhe aus unterstützten und aktivem Modus; Breite auf 16:9 umgerechnet
            dd.supportedModes
                .map { maxOf(it.physicalHeight, it.physicalWidth * 9 / 16) }
                .plus(maxOf(dd.mode.physicalHeight, dd.mode.physicalWidth * 9 / 16))
                .maxOrNull() ?: 0
        }.getOrDefault(0)

        hevc4k = runCatching {
            MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { ci ->
                if (ci.isEncoder) return@any false
                val t = ci.supportedTypes.firstOrNull { it.equals(MediaFormat.MIMETYPE_VIDEO_HEVC, true) }
                    ?: return@any false
                // From Android Q on, the platform flag is used. On older versions, software codecs
                // are recognised by their name prefix.
                val hw = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ci.isHardwareAccelerated
                } else {
                    !ci.name.startsWith("OMX.google.", true) &&
                        !ci.name.startsWith("c2.android.", true)
                }
                // videoCapabilities may be null, and then this codec does not count.
                hw && ci.getCapabilitiesForType(t).videoCapabilities
                    ?.isSizeSupported(3840, 2160) == true
            }
        }.getOrDefault(false)

        done = true
    }

    /** Kurze Diagnose-Zeile. */
    fun summary(): String {
        val screen = when {
            // The thresholds map a height of 2160 to 4K, 1080 to Full HD, and any other known
            // height to HD.
            displayHeight >= 2000 -> "4K-Bildschirm"
            displayHeight >= 1000 -> "Full-HD-Bildschirm"
            displayHeight > 0 -> "HD-Bildschirm"
            else -> "Bildschirm unbekannt"
        }
        return "$screen · 4K-Decoder: ${if (hevc4k) "ja" else "nein"}"
    }

    /** Netzwerk erreichbar? */
    fun online(c: Context): Boolean = runCatching {
        c.getSystemService(ConnectivityManager::class.java)?.activeNetwork != null
    }.getOrDefault(true) // im Zweifel Netz annehmen
}

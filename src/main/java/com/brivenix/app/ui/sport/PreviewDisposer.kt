/*
 * Effect cleanup that switches the SportAlerts preview off when disposed.
 */
package com.brivenix.app.ui.sport

import androidx.compose.runtime.DisposableEffectResult

internal class PreviewDisposer : DisposableEffectResult {
    override fun dispose() = SportAlerts.setPreview(false)
}

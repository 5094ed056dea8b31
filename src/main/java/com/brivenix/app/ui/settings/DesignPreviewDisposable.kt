package com.brivenix.app.ui.settings

import androidx.compose.runtime.DisposableEffectResult
import com.brivenix.app.ui.common.DesignPreview

/**
 * Effect cleanup that first hides the shared DesignPreview, then clears its content.
 */
private class DesignPreviewDisposable : DisposableEffectResult {
    override fun dispose() {
        DesignPreview.visible = false
        DesignPreview.clear()
    }
}

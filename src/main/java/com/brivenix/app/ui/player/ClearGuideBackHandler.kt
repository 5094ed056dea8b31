/*
 * Effect disposal result that resets GuideBack.handler to null.
 */
package com.brivenix.app.ui.player

import androidx.compose.runtime.DisposableEffectResult

internal class ClearGuideBackHandler() : DisposableEffectResult {
    override fun dispose() { GuideBack.handler = null }
}

/*
 * Effect cleanup that clears the AppNav idle-home flag when the effect leaves composition.
 */
package com.brivenix.app

import androidx.compose.runtime.DisposableEffectResult
import com.brivenix.app.ui.common.AppNav

internal class IdleHomeDisposable : DisposableEffectResult {
    override fun dispose() { AppNav.idleHome = false }
}

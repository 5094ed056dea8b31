/*
 * Sets HomeReturn.returning to true whenever Compose disposes the effect; nothing here resets it.
 */
package com.brivenix.app.ui.home

import androidx.compose.runtime.DisposableEffectResult

// Marks Home as being returned to once the effect is disposed.
class HomeReturnDisposable : DisposableEffectResult {
    override fun dispose() { HomeReturn.returning = true }
}

/*
 * Lets a DisposableEffect return this object so that disposing the effect stops the phone import.
 */
package com.brivenix.app.ui.common

import androidx.compose.runtime.DisposableEffectResult
import com.brivenix.app.domain.PhoneImport

class PhoneImportDisposer(private val phoneImport: PhoneImport) : DisposableEffectResult {
    override fun dispose() {
        phoneImport.stop()
    }
}

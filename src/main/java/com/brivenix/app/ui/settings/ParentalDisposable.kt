package com.brivenix.app.ui.settings

import androidx.compose.runtime.DisposableEffectResult

/**
 * Effect cleanup that calls leaveParental on the given SettingsViewModel when disposed.
 */
internal class ParentalDisposable(
    private val viewModel: SettingsViewModel
) : DisposableEffectResult {

    override fun dispose() {
        viewModel.leaveParental()
    }
}

/*
 * Immutable startup screen state: device snapshot, busy and failed flags, startup phase, attempt
 * counter, current step and whether a profile is pending.
 */
package com.brivenix.app.ui.startup

import com.brivenix.app.data.NovaSnapshot
import com.brivenix.app.domain.NovaStartup
import com.brivenix.app.domain.NovaStartupStep

data class NovaUiState(
    val device: NovaSnapshot = NovaSnapshot(),
    val busy: Boolean = true,
    val failed: Boolean = false,
    val startup: NovaStartup = NovaStartup.CHECKING,
    val attempt: Int = 0,
    val step: NovaStartupStep = NovaStartupStep.DEVICE,
    val profilePending: Boolean = false
)

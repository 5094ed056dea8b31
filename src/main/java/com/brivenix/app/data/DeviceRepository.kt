/*
 * Contract for device state: every suspend step (initialize, pairing, polling, confirming,
 * refresh) returns a fresh NovaSnapshot, applyConfig reports success as a Boolean, and
 * checkStartup streams progress through onStep before returning its result.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.NovaStartupCheck
import com.brivenix.app.domain.NovaStartupStep

interface DeviceRepository {
    fun snapshot(): NovaSnapshot
    suspend fun initialize(): NovaSnapshot
    suspend fun pair(): NovaSnapshot
    suspend fun pollPair(): NovaSnapshot
    suspend fun confirmPair(): NovaSnapshot
    suspend fun refresh(): NovaSnapshot
    suspend fun applyConfig(requireFresh: Boolean = false): Boolean
    suspend fun checkStartup(onStep: (NovaStartupStep) -> Unit): NovaStartupCheck
    fun cancelStartupLoading()
    fun shownSources(): List<String>
}

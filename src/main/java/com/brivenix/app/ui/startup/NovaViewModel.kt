/*
 * Drives the startup screen through one StateFlow of NovaUiState, which startup checks, device
 * refreshes, pairing calls and a one-minute polling loop all rewrite. Every repository operation
 * runs under one Mutex: retryStartup waits for it, the run helper skips when it is held, and tick
 * republishes only while it is free. A pending profile choice blocks startup until profileSelected
 * clears it, and stop cancels polling and any active startup.
 */
package com.brivenix.app.ui.startup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.brivenix.app.data.DeviceRepository
import com.brivenix.app.data.NovaSnapshot
import com.brivenix.app.domain.NovaStartup
import com.brivenix.app.domain.NovaStartupCheck
import com.brivenix.app.domain.NovaStartupRunner
import com.brivenix.app.domain.NovaStartupStep
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@HiltViewModel
class NovaViewModel @Inject constructor(private val repository: DeviceRepository) : ViewModel() {
    private val mutable = MutableStateFlow(NovaUiState())
    val state: StateFlow<NovaUiState> = mutable.asStateFlow()
    private val lock = Mutex()
    private var polling: Job? = null
    private var startupJob: Job? = null
    private var started = false
    /**
     * Set only after a READY startup check; list equality makes order matter, and an empty list
     * matches before any success.
     */
    private var validatedSources: List<String> = emptyList()

    fun selectionValidated(sources: List<String>): Boolean = sources == validatedSources

    fun prepareProfileSelection(required: Boolean) {
        // Once startup has begun, the pending flag can no longer be raised to block it.
        if (!started) mutable.value = mutable.value.copy(profilePending = required)
    }

    fun profileSelected() {
        mutable.value = mutable.value.copy(profilePending = false)
        retryStartup()
    }

    fun refresh() {
        // In LOGIN a refresh reruns the full startup check rather than refreshing the device.
        if (mutable.value.startup == NovaStartup.LOGIN) retryStartup() else refreshDevice()
    }

    private fun refreshDevice() = run {
        repository.initialize()
        repository.refresh()
        // Config is applied only after startup has reached READY.
        if (mutable.value.startup == NovaStartup.READY) repository.applyConfig()
        repository.snapshot()
    }

    fun pair() = run { repository.pair() }

    fun pollPair() = run { repository.pollPair() }

    fun confirmPair() = run { repository.confirmPair() }

    fun tick() {
        // Skipped while a locked operation runs, so it cannot clear that operation's loading flag;
        // it keeps the current failed value.
        if (!lock.isLocked) publish(repository.snapshot(), mutable.value.failed)
    }

    /**
     * A snapshot without playback demotes READY to LOGIN, for example READY with playback false
     * becomes LOGIN, while CHECKING or LOGIN pass through unchanged.
     */
    private fun publish(device: NovaSnapshot, failed: Boolean = false) {
        val current = mutable.value
        mutable.value = current.copy(
            device = device,
            busy = false,
            failed = failed,
            startup = if (!device.playback && current.startup == NovaStartup.READY) NovaStartup.LOGIN else current.startup
        )
    }

    fun retryStartup() {
        // Ignored while a profile is pending or a startup job is still active.
        if (mutable.value.profilePending || startupJob?.isActive == true) return
        started = true
        mutable.value = mutable.value.copy(busy = true, failed = false, startup = NovaStartup.CHECKING, attempt = 0)
        startupJob = viewModelScope.launch {
            // Unlike run, this suspends until the lock frees, so startup queues behind a running
            // refresh.
            lock.withLock {
                val result = NovaStartupRunner.run(
                    { value -> mutable.value = mutable.value.copy(attempt = value, step = NovaStartupStep.DEVICE) },
                    { repository.checkStartup { step -> mutable.value = mutable.value.copy(step = step) } }
                )
                if (result == NovaStartupCheck.READY) validatedSources = repository.shownSources()
                val current = mutable.value
                val device = repository.snapshot()
                mutable.value = current.copy(
                    device = device,
                    busy = false,
                    failed = result == NovaStartupCheck.RETRY,
                    startup = when (result) {
                        NovaStartupCheck.READY -> NovaStartup.READY
                        else -> NovaStartup.LOGIN
                    }
                )
            }
        }
    }

    fun start() {
        if (polling != null) return
        if (!started && !mutable.value.profilePending) retryStartup()
        polling = viewModelScope.launch {
            while (true) {
                // The first refresh happens only after a full minute.
                delay(60_000)
                refresh()
            }
        }
    }

    fun stop() {
        polling?.cancel()
        polling = null
        if (startupJob?.isActive == true) {
            startupJob?.cancel()
            repository.cancelStartupLoading()
            // Reset only when startup was interrupted, so the next start runs it again.
            started = false
        }
    }

    private fun run(block: suspend () -> NovaSnapshot) {
        viewModelScope.launch {
            // Skip when another operation already holds the lock
            if (lock.isLocked) return@launch
            lock.withLock {
                mutable.value = mutable.value.copy(busy = true, failed = false)
                try {
                    publish(block())
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    publish(repository.snapshot(), true)
                }
            }
        }
    }
}

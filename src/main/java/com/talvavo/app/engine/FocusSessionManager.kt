package com.talvavo.app.engine

import android.content.Context
import android.content.Intent
import com.talvavo.app.domain.model.EmergencyExitRecord
import com.talvavo.app.domain.model.FocusSession
import com.talvavo.app.domain.model.SessionMode
import com.talvavo.app.domain.usecase.EmergencyExitUseCase
import com.talvavo.app.domain.usecase.EndFocusSessionUseCase
import com.talvavo.app.domain.usecase.RestoreActiveSessionUseCase
import com.talvavo.app.domain.usecase.StartFocusSessionUseCase
import com.talvavo.app.service.AegisForegroundTimerService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The central Engine orchestrator for active focus sessions modeled as a Finite State Machine (FSM).
 *
 * ## Finite State Machine Transition Model
 * - **Idle (null state)** ──[startSession()]───▶ **Active FocusSession** (start Service)
 * - **Active FocusSession** ──[cancelSession()]───▶ **Idle** (stop Service)
 * - **Active FocusSession** ──[triggerEmergencyExit()]──▶ **Idle** (stop Service)
 * - **Active FocusSession** ──[Natural Expiry / Timer Tick Loop]──▶ **Idle** (Session reaches endEpochMs)
 *
 * ## Timer Architecture
 * Maintains a countdown loop grounded in the session's absolute end epoch time.
 * It updates the state flow [remainingMillis] at a fixed 1000ms interval and
 * reflects session changes via [activeSession].
 */
class FocusSessionManager(
    private val context: Context,
    private val startFocusSessionUseCase: StartFocusSessionUseCase,
    private val endFocusSessionUseCase: EndFocusSessionUseCase,
    private val emergencyExitUseCase: EmergencyExitUseCase,
    private val restoreActiveSessionUseCase: RestoreActiveSessionUseCase,
    private val blockingRuleRepository: BlockingRuleRepository,
    private val foregroundAppMonitor: ForegroundAppMonitor,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) {
    private val _activeSession = MutableStateFlow<FocusSession?>(null)
    val activeSession: StateFlow<FocusSession?> = _activeSession.asStateFlow()

    private val _remainingMillis = MutableStateFlow(0L)
    val remainingMillis: StateFlow<Long> = _remainingMillis.asStateFlow()

    private var timerJob: Job? = null

    init {
        // Automatically restore on initialization
        scope.launch {
            // Restore runs asynchronously, so activeSession reads null until it finishes.
            restoreActiveSession()
        }
    }

    /**
     * Restores an outstanding active session, if any, on app/service startup.
     * This restarts the timer loop and foreground service for the restored session.
     */
    suspend fun restoreActiveSession(): FocusSession? {
        val restoredSession = restoreActiveSessionUseCase()
        if (restoredSession != null) {
            _activeSession.value = restoredSession
            blockingRuleRepository.updateFromSession(restoredSession)
            startTicker(restoredSession)
            startForegroundService(restoredSession)
            foregroundAppMonitor.startFallbackPolling()
        } else {
            // Clean up any stale state
            _activeSession.value = null
            _remainingMillis.value = 0L
            blockingRuleRepository.updateFromSession(null)
            stopForegroundService()
            foregroundAppMonitor.stopFallbackPolling()
        }
        return restoredSession
    }

    /**
     * Starts a new timed focus session.
     */
    suspend fun startSession(
        name: String = "Focus Session",
        durationMinutes: Int = 25,
        mode: SessionMode = SessionMode.NORMAL,
        blockedPackageNames: List<String>? = null,
        profileId: Long? = null
    ): Result<FocusSession> {
        val result = startFocusSessionUseCase(name, durationMinutes, mode, blockedPackageNames, profileId)
        if (result.isSuccess) {
            val session = result.getOrThrow()
            _activeSession.value = session
            blockingRuleRepository.updateFromSession(session)
            startTicker(session)
            startForegroundService(session)
            foregroundAppMonitor.startFallbackPolling()
        }
        return result
    }

    /**
     * Cancels the currently active focus session.
     */
    suspend fun cancelSession(): Result<Unit> {
        // With no active session this fails at once and the use case is never called.
        val currentSession = _activeSession.value ?: return Result.failure(IllegalStateException("No active session"))
        val result = endFocusSessionUseCase(currentSession.id, true)
        // State is cleared only when the use case succeeds; on failure the session, ticker,
        // blocking rules and polling all stay active.
        if (result.isSuccess) {
            stopSessionInternal()
        }
        return result
    }

    /**
     * Emergency Exit Protocol.
     * Ends the active session through the emergency exit use case
     * and drops active monitoring rules/pollers.
     */
    suspend fun triggerEmergencyExit(reasonNote: String? = null): Result<EmergencyExitRecord> {
        // Same guard as cancelSession; no exit record is made without an active session.
        val currentSession = _activeSession.value ?: return Result.failure(IllegalStateException("No active session"))
        val result = emergencyExitUseCase(currentSession.id, reasonNote)
        if (result.isSuccess) {
            stopSessionInternal()
        }
        return result
    }

    private fun startTicker(session: FocusSession) {
        // Any earlier loop is cancelled first, so at most one ticker writes remainingMillis, even
        // when restore and start both run.
        timerJob?.cancel()
        timerJob = scope.launch {
            while (isActive) {
                val now = System.currentTimeMillis()
                // Remaining time is recomputed from the absolute end epoch on every tick, so late
                // wake-ups from delay() never build up drift; with endEpochMs 1_000_060_000 and
                // now 1_000_000_000 this gives 60_000 ms.
                val remaining = session.endEpochMs - now
                if (remaining <= 0L) {
                    // Expiration handling
                    _remainingMillis.value = 0L
                    // This passes false where cancelSession passes true, and the loop breaks right
                    // after, since stopSessionInternal resets all session state.
                    handleSessionNaturalCompletion(session.id)
                    break
                }
                _remainingMillis.value = remaining
                // Expiry is seen up to about one second after endEpochMs, and remainingMillis can
                // lag by the same amount.
                delay(1_000) // Fixed 1-second tick
            }
        }
    }

    private suspend fun handleSessionNaturalCompletion(sessionId: Long) {
        endFocusSessionUseCase(sessionId, false)
        stopSessionInternal()
    }

    /**
     * The timer is cancelled before remainingMillis is zeroed, so the ticker no longer writes to
     * it afterwards.
     */
    private fun stopSessionInternal() {
        timerJob?.cancel()
        timerJob = null
        _activeSession.value = null
        _remainingMillis.value = 0L
        blockingRuleRepository.updateFromSession(null)
        stopForegroundService()
        foregroundAppMonitor.stopFallbackPolling()
    }

    private fun startForegroundService(session: FocusSession) {
        val intent = Intent(context, AegisForegroundTimerService::class.java).apply {
            action = AegisForegroundTimerService.ACTION_START_TIMER
            putExtra(AegisForegroundTimerService.EXTRA_SESSION_NAME, session.name)
            putExtra(AegisForegroundTimerService.EXTRA_END_EPOCH_MS, session.endEpochMs)
            putExtra(AegisForegroundTimerService.EXTRA_IS_STRICT, session.mode == SessionMode.STRICT)
        }
        // On Android O and later the started service must call startForeground within a few
        // seconds.
        context.startForegroundService(intent)
    }

    private fun stopForegroundService() {
        val intent = Intent(context, AegisForegroundTimerService::class.java).apply {
            action = AegisForegroundTimerService.ACTION_STOP_TIMER
        }
        // Stopping goes through startService with STOP_TIMER, so the service handles its own
        // shutdown.
        context.startService(intent)
    }
}

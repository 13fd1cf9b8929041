/*
 * Ends the active focus session, marking it COMPLETED if its time has run out and CANCELLED
 * otherwise. It checks that a session is active and matches the requested id, and it blocks a
 * normal cancel of an unexpired Strict session. Only completed sessions are recorded in usage
 * stats and award XP.
 */
package com.talvavo.app.domain.usecase

import com.talvavo.app.domain.model.SessionMode
import com.talvavo.app.domain.model.SessionStatus
import com.talvavo.app.domain.motivation.XpManager
import com.talvavo.app.domain.repository.FocusSessionRepository
import com.talvavo.app.domain.repository.UsageStatsRepository

class EndFocusSessionUseCase(
    private val sessionRepository: FocusSessionRepository,
    private val usageStatsRepository: UsageStatsRepository,
    private val xpManager: XpManager
) {
    suspend operator fun invoke(sessionId: Long, isNormalCancel: Boolean = false): Result<Unit> {
        val activeSession = sessionRepository.getActiveSession()
        if (activeSession == null) {
            return Result.failure(IllegalStateException("No active session found"))
        }

        // An id of 0 skips the match check and ends whichever session is active.
        if (activeSession.id != sessionId && sessionId != 0L) {
            return Result.failure(IllegalStateException("Session ID mismatch"))
        }

        // Guard: Strict mode sessions cannot be cancelled manually before expiry
        if (activeSession.mode == SessionMode.STRICT && !activeSession.isExpired && isNormalCancel) {
            return Result.failure(IllegalStateException("Strict Mode sessions are unbreakable and cannot be ended early."))
        }

        val newStatus = if (activeSession.isExpired) SessionStatus.COMPLETED else SessionStatus.CANCELLED
        sessionRepository.updateSessionStatus(activeSession.id, newStatus)

        if (newStatus == SessionStatus.COMPLETED) {
            usageStatsRepository.recordFocusSessionCompleted(activeSession.durationMinutes)
            xpManager.awardSessionXp(activeSession.durationMinutes, activeSession.isStrictMode, activeSession.totalInterventions)
        }

        return Result.success(Unit)
    }
}

/*
 * Ends the active focus session as an emergency exit and returns the audit record it wrote. It
 * refuses when no session is active or when a Strict session has not yet expired. Otherwise it
 * stores an EmergencyExitRecord before it sets the session status to EMERGENCY_EXITED, so the
 * record is already saved if the status update throws.
 */
package com.talvavo.app.domain.usecase

import com.talvavo.app.domain.model.EmergencyExitRecord
import com.talvavo.app.domain.model.SessionMode
import com.talvavo.app.domain.model.SessionStatus
import com.talvavo.app.domain.repository.FocusSessionRepository

class EmergencyExitUseCase(private val sessionRepository: FocusSessionRepository) {
    suspend operator fun invoke(sessionId: Long, reasonNote: String? = null): Result<EmergencyExitRecord> {
        val activeSession = sessionRepository.getActiveSession()
        if (activeSession == null) {
            return Result.failure(IllegalStateException("No active focus session found"))
        }

        // Emergency exit is completely disabled for STRICT sessions that are active
        if (activeSession.mode == SessionMode.STRICT && !activeSession.isExpired) {
            return Result.failure(IllegalStateException("Emergency Exit is completely disabled in Strict Mode."))
        }

        val now = System.currentTimeMillis()
        // Integer division truncates, so 10.5 minutes left gives 10; an end time already in the
        // past gives a negative value, which is clamped to 0.
        val remainingMins = ((activeSession.endEpochMs - now) / 60_000).toInt().coerceAtLeast(0)

        val record = EmergencyExitRecord(
            sessionId = activeSession.id,
            timestampEpochMs = now,
            sessionDurationMinutes = activeSession.durationMinutes,
            remainingMinutesAtExit = remainingMins,
            reasonNote = reasonNote
        )

        // 1. Save the audit record
        sessionRepository.recordEmergencyExit(record)

        // 2. Mark the session as emergency exited
        sessionRepository.updateSessionStatus(activeSession.id, SessionStatus.EMERGENCY_EXITED)

        return Result.success(record)
    }
}

package com.talvavo.app.domain.usecase

import com.talvavo.app.domain.model.FocusSession
import com.talvavo.app.domain.model.SessionStatus
import com.talvavo.app.domain.motivation.XpManager
import com.talvavo.app.domain.repository.FocusSessionRepository
import com.talvavo.app.domain.repository.UsageStatsRepository

class RestoreActiveSessionUseCase(
    private val sessionRepository: FocusSessionRepository,
    private val usageStatsRepository: UsageStatsRepository,
    private val xpManager: XpManager
) {
    /**
     * Checks the session repository for an active focus session record.
     * If a session was in store as ACTIVE but its planned end time has passed,
     * marks it as COMPLETED and records its duration as completed focus time.
     * Returns the active session domain model or null if no active session.
     */
    suspend operator fun invoke(): FocusSession? {
        val activeSession = sessionRepository.getActiveSession()

        // A stored session with any status other than ACTIVE is treated the same as no session.
        if (activeSession == null || activeSession.status != SessionStatus.ACTIVE) {
            return null
        }

        val nowMs = System.currentTimeMillis()
        // Because of >=, a session ending exactly now counts as finished. The planned
        // durationMinutes is recorded, not the time actually elapsed, and null tells the caller
        // there is nothing to resume.
        return if (nowMs >= activeSession.endEpochMs) {
            // Planned end time has already passed
            sessionRepository.updateSessionStatus(activeSession.id, SessionStatus.COMPLETED)
            usageStatsRepository.recordFocusSessionCompleted(activeSession.durationMinutes)
            xpManager.awardSessionXp(activeSession.durationMinutes, activeSession.isStrictMode, activeSession.totalInterventions)
            null
        } else {
            activeSession // Reattach the active state
        }
    }
}

/*
 * Checks from a WorkManager coroutine job whether any schedules match the current time and, if one
 * does, starts a focus session from the first match. The schedule use case supplies the matches,
 * the session repository reports any active session, and the session manager starts the new
 * session. Both return points report success.
 */
package com.talvavo.app.service.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.talvavo.app.core.di.ServiceLocator
import com.talvavo.app.domain.model.SessionMode

class ScheduleCheckWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        val appContainer = ServiceLocator.getContainer(applicationContext)
        val matchingSchedules = appContainer.evaluateScheduleTriggerUseCase.getMatchingSchedulesForNow()
        if (matchingSchedules.isEmpty()) {
            return Result.success()
        }
        val activeSession = appContainer.focusSessionRepository.getActiveSession()
        // An expired session counts the same as having no session, so a stale session does not
        // block a scheduled start.
        if (activeSession == null || activeSession.isExpired) {
            // Only the first matching schedule starts a session.
            val schedule = matchingSchedules.first()
            appContainer.focusSessionManager.startSession(
                name = schedule.name,
                durationMinutes = schedule.durationMinutes,
                mode = if (schedule.isStrictMode) SessionMode.STRICT else SessionMode.NORMAL,
                blockedPackageNames = schedule.blockedPackageNames,
                profileId = schedule.profileId
            )
        }
        return Result.success()
    }
}

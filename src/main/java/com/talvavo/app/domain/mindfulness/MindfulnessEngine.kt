/*
 * Runs a timed pause before an app is used and publishes its progress through a state flow, then
 * logs the chosen reason. beginPause sets the wait and counts it down. selectReasonAndComplete or
 * dismiss puts the state back to its defaults. onSessionEnd wipes the attempt counts that make
 * later waits longer.
 */
package com.talvavo.app.domain.mindfulness

import com.talvavo.app.data.local.dao.FocusEventDao
import com.talvavo.app.data.local.entity.FocusEventEntity
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MindfulnessEngine(
    private val focusEventDao: FocusEventDao,
    private val adaptiveFrictionController: AdaptiveFrictionController
) {
    private val _pauseState = MutableStateFlow(MindfulPauseState())
    val pauseState: StateFlow<MindfulPauseState> = _pauseState.asStateFlow()

    suspend fun beginPause(sessionId: Long, packageName: String, isPro: Boolean) {
        // Only Pro users get escalating waits, and only their attempts are counted; other users
        // always wait 5 seconds.
        val waitTime = if (isPro) adaptiveFrictionController.recordAttemptAndGetDelay(packageName) else 5

        _pauseState.value = MindfulPauseState(
            isActive = true,
            sessionId = sessionId,
            packageName = packageName,
            countdownSeconds = waitTime,
            waitSeconds = waitTime
        )

        // Ticks once a second, so a wait of 5 shows 4, 3, 2, 1 and then ends at 0.
        for (i in waitTime - 1 downTo 0) {
            delay(1000)
            _pauseState.value = _pauseState.value.copy(countdownSeconds = i)
        }
    }

    suspend fun selectReasonAndComplete(reason: MindfulReason) {
        // Reading the state first lets the logged event keep this pause's session and package.
        val current = _pauseState.value
        _pauseState.value = current.copy(selectedReason = reason)

        // Log the mindful reason event
        focusEventDao.insertEvent(
            FocusEventEntity(
                sessionId = current.sessionId,
                eventType = "MINDFUL_PAUSE",
                packageName = current.packageName,
                reason = reason.name
            )
        )

        // Clear state so the overlay knows it can dismiss
        _pauseState.value = MindfulPauseState()
    }

    fun dismiss() {
        _pauseState.value = MindfulPauseState()
    }

    fun onSessionEnd() {
        adaptiveFrictionController.reset()
    }
}

/*
 * Declares storage for focus sessions and their emergency-exit records. Observers collect Flow
 * streams of the active session, all sessions, exits and the completed count, while suspend
 * functions give one-shot reads and perform writes. The active session is nullable in both forms.
 */
package com.talvavo.app.domain.repository

import com.talvavo.app.domain.model.EmergencyExitRecord
import com.talvavo.app.domain.model.FocusSession
import com.talvavo.app.domain.model.SessionStatus
import kotlinx.coroutines.flow.Flow

interface FocusSessionRepository {
    /**
     * Its nullable element type lets the stream emit null when no active session exists.
     */
    fun getActiveSessionFlow(): Flow<FocusSession?>
    fun getAllSessionsFlow(): Flow<List<FocusSession>>
    fun getEmergencyExitsFlow(): Flow<List<EmergencyExitRecord>>
    suspend fun getActiveSession(): FocusSession?
    suspend fun getTodaySessions(): List<FocusSession>

    suspend fun startSession(session: FocusSession): Long

    suspend fun updateSessionStatus(sessionId: Long, status: SessionStatus)

    suspend fun updateSession(session: FocusSession)
    suspend fun recordEmergencyExit(record: EmergencyExitRecord): Long
    suspend fun recordIntervention(sessionId: Long)
    fun getCompletedSessionCountFlow(): Flow<Int>
}

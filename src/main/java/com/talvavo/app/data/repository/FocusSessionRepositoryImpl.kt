package com.talvavo.app.data.repository

import com.talvavo.app.core.common.TimeUtils
import com.talvavo.app.data.local.dao.EmergencyExitDao
import com.talvavo.app.data.local.dao.FocusSessionDao
import com.talvavo.app.data.local.entity.EmergencyExitEntity
import com.talvavo.app.data.local.entity.FocusSessionEntity
import com.talvavo.app.domain.model.EmergencyExitRecord
import com.talvavo.app.domain.model.FocusSession
import com.talvavo.app.domain.model.SessionStatus
import com.talvavo.app.domain.repository.FocusSessionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class FocusSessionRepositoryImpl(
    private val sessionDao: FocusSessionDao,
    private val emergencyExitDao: EmergencyExitDao
) : FocusSessionRepository {

    override fun getActiveSessionFlow(): Flow<FocusSession?> {
        // A null entity emitted by the DAO stays null instead of being converted.
        return sessionDao.getActiveSessionFlow().map { it?.toDomain() }
    }

    override suspend fun getActiveSession(): FocusSession? {
        return sessionDao.getActiveSession()?.toDomain()
    }

    override fun getAllSessionsFlow(): Flow<List<FocusSession>> {
        return sessionDao.getAllSessionsFlow().map { list -> list.map { it.toDomain() } }
    }

    override fun getCompletedSessionCountFlow(): Flow<Int> {
        return sessionDao.getCompletedSessionCountFlow()
    }

    override suspend fun getTodaySessions(): List<FocusSession> {
        // Both bounds are read from TimeUtils on every call and passed unchanged to the DAO range
        // query.
        val start = TimeUtils.getStartOfDay()
        val end = TimeUtils.getEndOfDay()
        return sessionDao.getSessionsInRange(start, end).map { it.toDomain() }
    }

    override suspend fun startSession(session: FocusSession): Long {
        return sessionDao.insertSession(FocusSessionEntity.fromDomain(session))
    }

    override suspend fun updateSession(session: FocusSession) {
        sessionDao.updateSession(FocusSessionEntity.fromDomain(session))
    }

    override suspend fun updateSessionStatus(sessionId: Long, status: SessionStatus) {
        // The status reaches the DAO as its enum constant name string, so renaming a constant
        // changes the value that is written.
        sessionDao.updateSessionStatus(sessionId, status.name)
    }

    override suspend fun recordIntervention(sessionId: Long) {
        sessionDao.incrementIntervention(sessionId)
    }

    override suspend fun recordEmergencyExit(record: EmergencyExitRecord): Long {
        return emergencyExitDao.insertEmergencyExit(EmergencyExitEntity.fromDomain(record))
    }

    /**
     * Each list emission is converted element by element, so an empty list stays empty.
     */
    override fun getEmergencyExitsFlow(): Flow<List<EmergencyExitRecord>> {
        return emergencyExitDao.getAllExitsFlow().map { list -> list.map { it.toDomain() } }
    }
}

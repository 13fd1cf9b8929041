/*
 * Room access to focus_sessions, whose status column holds strings such as 'ACTIVE' and
 * 'COMPLETED'. Sessions are inserted, then moved between statuses with updateSession or
 * updateSessionStatus. Reads pick out the active session, completed sessions, or a creation-time
 * range. Counters and status change in place by id, and the Flow readers emit again on each table
 * change.
 */
package com.talvavo.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.talvavo.app.data.local.entity.FocusSessionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FocusSessionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSession(session: FocusSessionEntity): Long

    @Update
    suspend fun updateSession(session: FocusSessionEntity)

    /**
     * Returns null when no row is ACTIVE. With several ACTIVE rows, LIMIT 1 without ORDER BY
     * returns whichever row SQLite reads first.
     */
    @Query("SELECT * FROM focus_sessions WHERE status = 'ACTIVE' LIMIT 1")
    suspend fun getActiveSession(): FocusSessionEntity?

    @Query("SELECT * FROM focus_sessions WHERE status = 'ACTIVE' LIMIT 1")
    fun getActiveSessionFlow(): Flow<FocusSessionEntity?>

    @Query("SELECT * FROM focus_sessions ORDER BY createdAtEpochMs DESC")
    fun getAllSessionsFlow(): Flow<List<FocusSessionEntity>>

    @Query("SELECT * FROM focus_sessions ORDER BY createdAtEpochMs DESC")
    suspend fun getAllSessions(): List<FocusSessionEntity>

    /**
     * Filters on completedAtEpochMs, not createdAtEpochMs, and the bound is inclusive.
     */
    @Query("SELECT * FROM focus_sessions WHERE status = 'COMPLETED' AND completedAtEpochMs >= :sinceEpochMs")
    suspend fun getCompletedSessionsSince(sinceEpochMs: Long): List<FocusSessionEntity>

    @Query("SELECT * FROM focus_sessions WHERE id = :sessionId LIMIT 1")
    suspend fun getSessionById(sessionId: Long): FocusSessionEntity?

    @Query("UPDATE focus_sessions SET status = :status WHERE id = :sessionId")
    suspend fun updateSessionStatus(sessionId: Long, status: String)

    @Query("UPDATE focus_sessions SET interventionsCount = interventionsCount + 1 WHERE id = :sessionId")
    suspend fun incrementIntervention(sessionId: Long)

    @Query("SELECT COUNT(*) FROM focus_sessions WHERE status = 'COMPLETED'")
    fun getCompletedSessionCountFlow(): Flow<Int>

    /**
     * Both ends are inclusive and results run oldest first, so start 1000 and end 2000 include
     * rows created at 1000 and at 2000.
     */
    @Query("SELECT * FROM focus_sessions WHERE createdAtEpochMs >= :startEpochMs AND createdAtEpochMs <= :endEpochMs ORDER BY createdAtEpochMs ASC")
    suspend fun getSessionsInRange(startEpochMs: Long, endEpochMs: Long): List<FocusSessionEntity>
}

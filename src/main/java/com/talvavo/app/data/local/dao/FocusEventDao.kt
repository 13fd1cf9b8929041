/*
 * Room access to focus_events, a log tied to sessionId and time. insertEvent appends a row, reads
 * and counts filter on timestampEpochMs, and pruneOldEvents trims the log from its oldest end.
 */
package com.talvavo.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talvavo.app.data.local.entity.FocusEventEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FocusEventDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEvent(event: FocusEventEntity)

    @Query("SELECT * FROM focus_events WHERE sessionId = :sessionId ORDER BY timestampEpochMs DESC")
    suspend fun getEventsForSession(sessionId: Long): List<FocusEventEntity>

    @Query("SELECT * FROM focus_events WHERE timestampEpochMs > :sinceEpochMs ORDER BY timestampEpochMs DESC")
    fun getRecentEvents(sinceEpochMs: Long): Flow<List<FocusEventEntity>>

    /**
     * The eventType literal must match the string stored on insert, and the bound is exclusive, so
     * an event at exactly sinceEpochMs is skipped.
     */
    @Query("SELECT COUNT(*) FROM focus_events WHERE eventType = 'BLOCK_ATTEMPT' AND timestampEpochMs > :sinceEpochMs")
    suspend fun countBlockAttemptsAfter(sinceEpochMs: Long): Int

    @Query("SELECT COUNT(*) FROM focus_events WHERE eventType = 'EMERGENCY_EXIT' AND timestampEpochMs > :sinceEpochMs")
    suspend fun countEmergencyExitsAfter(sinceEpochMs: Long): Int

    /**
     * Strictly less than, so an event at exactly beforeEpochMs is kept.
     */
    @Query("DELETE FROM focus_events WHERE timestampEpochMs < :beforeEpochMs")
    suspend fun pruneOldEvents(beforeEpochMs: Long)
}

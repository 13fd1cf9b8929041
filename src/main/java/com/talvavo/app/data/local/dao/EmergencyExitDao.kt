/*
 * Room access to emergency_exits: an insert returns the new rowid, the Flow lists exits newest
 * first, and counts cover a time window.
 */
package com.talvavo.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talvavo.app.data.local.entity.EmergencyExitEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface EmergencyExitDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEmergencyExit(exit: EmergencyExitEntity): Long

    @Query("SELECT * FROM emergency_exits ORDER BY timestampEpochMs DESC")
    fun getAllExitsFlow(): Flow<List<EmergencyExitEntity>>

    /**
     * The bound is strict, so an exit stamped exactly at sinceEpochMs is not counted.
     */
    @Query("SELECT COUNT(*) FROM emergency_exits WHERE timestampEpochMs > :sinceEpochMs")
    suspend fun getExitCountSince(sinceEpochMs: Long): Int
}

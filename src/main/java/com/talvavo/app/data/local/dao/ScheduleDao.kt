/*
 * Room access to focus_schedules: inserts replace on a key conflict and return the rowid, updates
 * and deletes match by primary key, and setScheduleEnabled changes only the isEnabled flag of one
 * id.
 */
package com.talvavo.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.talvavo.app.data.local.entity.ScheduleEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ScheduleDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSchedule(schedule: ScheduleEntity): Long

    @Update
    suspend fun updateSchedule(schedule: ScheduleEntity)

    @Delete
    suspend fun deleteSchedule(schedule: ScheduleEntity)

    /**
     * Lists every schedule, enabled or not, ordered by the stored startTime value.
     */
    @Query("SELECT * FROM focus_schedules ORDER BY startTime ASC")
    fun getAllSchedulesFlow(): Flow<List<ScheduleEntity>>

    /**
     * Room stores the Boolean as 1 or 0, so this returns only enabled rows, in no set order.
     */
    @Query("SELECT * FROM focus_schedules WHERE isEnabled = 1")
    suspend fun getEnabledSchedules(): List<ScheduleEntity>

    @Query("SELECT * FROM focus_schedules WHERE id = :id LIMIT 1")
    suspend fun getScheduleById(id: Long): ScheduleEntity?

    @Query("UPDATE focus_schedules SET isEnabled = :isEnabled WHERE id = :id")
    suspend fun setScheduleEnabled(id: Long, isEnabled: Boolean)
}

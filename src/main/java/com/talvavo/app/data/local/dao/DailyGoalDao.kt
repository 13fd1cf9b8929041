/*
 * Room access to daily_goals, with one row per dateKey string. upsertGoal creates or overwrites a
 * day's row, and the UPDATE methods change fields in place, so they do nothing until that day's
 * row exists.
 */
package com.talvavo.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talvavo.app.data.local.entity.DailyGoalEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface DailyGoalDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertGoal(goal: DailyGoalEntity)

    @Query("SELECT * FROM daily_goals WHERE dateKey = :dateKey LIMIT 1")
    suspend fun getGoalForDate(dateKey: String): DailyGoalEntity?

    @Query("SELECT * FROM daily_goals ORDER BY dateKey DESC LIMIT 7")
    fun getRecentGoals(): Flow<List<DailyGoalEntity>>

    /**
     * nowMs is read from the wall clock at call time, and an already completed goal is marked
     * again, overwriting its earlier completedAtEpochMs.
     */
    @Query("UPDATE daily_goals SET completed = 1, completedAtEpochMs = :nowMs WHERE dateKey = :dateKey")
    suspend fun markGoalMet(dateKey: String, nowMs: Long = System.currentTimeMillis())

    @Query("UPDATE daily_goals SET focusSessionsCompleted = focusSessionsCompleted + 1 WHERE dateKey = :dateKey")
    suspend fun incrementSessions(dateKey: String)

    @Query("UPDATE daily_goals SET totalFocusMinutes = totalFocusMinutes + :minutes WHERE dateKey = :dateKey")
    suspend fun addFocusMinutes(dateKey: String, minutes: Int)
}

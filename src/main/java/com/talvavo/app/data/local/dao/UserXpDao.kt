/*
 * Room access to the single user_xp row with id 0 and to the achievements table.
 */
package com.talvavo.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talvavo.app.data.local.entity.AchievementEntity
import com.talvavo.app.data.local.entity.UserXpEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UserXpDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertXp(xp: UserXpEntity)

    /**
     * IGNORE keeps the first row stored for an achievementId, so awarding it again neither
     * overwrites earnedAtEpochMs nor throws.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAchievement(achievement: AchievementEntity)

    @Query("SELECT * FROM user_xp WHERE id = 0")
    suspend fun getXp(): UserXpEntity?

    @Query("SELECT * FROM user_xp WHERE id = 0")
    fun observeXp(): Flow<UserXpEntity?>

    @Query("SELECT * FROM achievements ORDER BY earnedAtEpochMs DESC")
    fun observeAchievements(): Flow<List<AchievementEntity>>

    /**
     * Yields 0 or 1, because achievementId is the primary key.
     */
    @Query("SELECT COUNT(*) FROM achievements WHERE achievementId = :id")
    suspend fun hasAchievement(id: String): Int

    /**
     * Only adds to an existing row; with no id 0 row nothing is written, so upsertXp must create
     * it first.
     */
    @Query("UPDATE user_xp SET totalXp = totalXp + :xp, updatedEpochMs = :nowMs WHERE id = 0")
    suspend fun addXp(xp: Int, nowMs: Long = System.currentTimeMillis())
}

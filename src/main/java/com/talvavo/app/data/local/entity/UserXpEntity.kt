package com.talvavo.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Instances built without an id all share key 0, so they address one row.
 */
@Entity(tableName = "user_xp")
data class UserXpEntity(
    @PrimaryKey val id: Int = 0,
    val totalXp: Int = 0,
    val currentLevel: String = "NEW_STARTER",
    val currentStreak: Int = 0,
    val longestStreak: Int = 0,
    val lastActivityDateKey: String = "",
    @ColumnInfo(name = "updatedEpochMs") val updatedAtEpochMs: Long = System.currentTimeMillis()
)

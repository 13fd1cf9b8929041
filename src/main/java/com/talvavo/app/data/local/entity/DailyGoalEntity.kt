/*
 * Room row holding one day's focus and session targets alongside the amounts achieved, keyed by a
 * date string.
 */
package com.talvavo.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Several properties map to differently named columns, such as achievedFocusMinutes to
 * totalFocusMinutes, and updatedAtEpochMs defaults to construction time.
 */
@Entity(tableName = "daily_goals")
data class DailyGoalEntity(
    @PrimaryKey val dateKey: String,
    val targetFocusMinutes: Int = 120,
    val targetSessions: Int = 3,
    @ColumnInfo(name = "totalFocusMinutes") val achievedFocusMinutes: Int = 0,
    @ColumnInfo(name = "focusSessionsCompleted") val achievedSessions: Int = 0,
    @ColumnInfo(name = "completed") val isGoalMet: Boolean = false,
    @ColumnInfo(name = "completedAtEpochMs") val updatedAtEpochMs: Long = System.currentTimeMillis()
)

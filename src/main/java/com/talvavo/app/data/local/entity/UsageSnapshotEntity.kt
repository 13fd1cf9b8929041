/*
 * Room table of daily usage totals, with one row per date string.
 */
package com.talvavo.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The property date is stored in column dateKey, so raw queries must name dateKey.
 */
@Entity(tableName = "usage_snapshots")
data class UsageSnapshotEntity(
    @PrimaryKey @ColumnInfo(name = "dateKey") val date: String,
    val totalScreenTimeMs: Long = 0,
    val totalFocusTimeMs: Long = 0,
    val sessionsCompleted: Int = 0,
    val streakDays: Int = 0,
    val topDistractingAppsJson: String = ""
)

/*
 * Room row logging one event within a focus session, typed by a plain string with an optional
 * package and reason.
 */
package com.talvavo.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * epochMs defaults to the time of construction and is stored in the timestampEpochMs column.
 */
@Entity(tableName = "focus_events")
data class FocusEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sessionId: Long,
    val eventType: String,
    val packageName: String? = null,
    val reason: String? = null,
    @ColumnInfo(name = "timestampEpochMs") val epochMs: Long = System.currentTimeMillis()
)

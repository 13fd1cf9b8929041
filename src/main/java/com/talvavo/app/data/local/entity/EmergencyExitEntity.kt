/*
 * Room row recording one early exit from a focus session, with mappers to and from
 * EmergencyExitRecord that copy every field one to one, id included.
 */
package com.talvavo.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.talvavo.app.domain.model.EmergencyExitRecord

/**
 * The default id of 0 lets Room assign a new key on insert, because autoGenerate treats zero as
 * unset.
 */
@Entity(tableName = "emergency_exits")
data class EmergencyExitEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sessionId: Long,
    val timestampEpochMs: Long,
    val sessionDurationMinutes: Int,
    val remainingMinutesAtExit: Int,
    val reasonNote: String? = null
) {
    /**
     * The record keeps the stored id, so it can be passed back through fromDomain to update the
     * same row.
     */
    fun toDomain() = EmergencyExitRecord(
        id = id,
        sessionId = sessionId,
        timestampEpochMs = timestampEpochMs,
        sessionDurationMinutes = sessionDurationMinutes,
        remainingMinutesAtExit = remainingMinutesAtExit,
        reasonNote = reasonNote
    )

    companion object {
        // A record built with id 0 maps to a fresh row rather than an update.
        fun fromDomain(record: EmergencyExitRecord) = EmergencyExitEntity(
            id = record.id,
            sessionId = record.sessionId,
            timestampEpochMs = record.timestampEpochMs,
            sessionDurationMinutes = record.sessionDurationMinutes,
            remainingMinutesAtExit = record.remainingMinutesAtExit,
            reasonNote = record.reasonNote
        )
    }
}

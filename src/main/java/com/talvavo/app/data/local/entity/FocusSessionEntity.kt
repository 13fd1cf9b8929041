package com.talvavo.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.talvavo.app.domain.model.FocusSession
import com.talvavo.app.domain.model.SessionMode
import com.talvavo.app.domain.model.SessionStatus

/**
 * Three properties use other column names: startEpochMs is stored as createdAtEpochMs, endEpochMs
 * as completedAtEpochMs and totalInterventions as interventionsCount, so raw queries must use the
 * column names.
 */
@Entity(tableName = "focus_sessions")
data class FocusSessionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    @ColumnInfo(name = "createdAtEpochMs") val startEpochMs: Long,
    @ColumnInfo(name = "completedAtEpochMs") val endEpochMs: Long,
    val durationMinutes: Int,
    val mode: String,
    val status: String,
    val blockedPackageNames: String,
    val profileId: Long? = null,
    @ColumnInfo(name = "interventionsCount") val totalInterventions: Int = 0
) {
    fun toDomain(): FocusSession {
        // A stored name that matches no enum constant gives NORMAL instead of throwing. Status
        // does the same below, falling back to ACTIVE.
        val parsedMode = runCatching { SessionMode.valueOf(mode) }.getOrDefault(SessionMode.NORMAL)
        val parsedStatus = runCatching { SessionStatus.valueOf(status) }.getOrDefault(SessionStatus.ACTIVE)
        // A blank string gives no packages; otherwise entries are trimmed and empties dropped, so
        // "a, ,b" becomes [a, b]. A package name that contains a comma would come back split in
        // two.
        val packages = if (blockedPackageNames.isBlank()) emptyList()
        else blockedPackageNames.split(",").map(String::trim).filter(String::isNotEmpty)
        return FocusSession(
            id = id,
            name = name,
            startEpochMs = startEpochMs,
            endEpochMs = endEpochMs,
            durationMinutes = durationMinutes,
            mode = parsedMode,
            status = parsedStatus,
            blockedPackageNames = packages,
            profileId = profileId,
            totalInterventions = totalInterventions
        )
    }

    companion object {
        /**
         * An id of 0 lets Room generate the key on insert.
         */
        fun fromDomain(session: FocusSession): FocusSessionEntity = FocusSessionEntity(
            id = session.id,
            name = session.name,
            startEpochMs = session.startEpochMs,
            endEpochMs = session.endEpochMs,
            durationMinutes = session.durationMinutes,
            mode = session.mode.name,
            status = session.status.name,
            blockedPackageNames = session.blockedPackageNames.joinToString(","),
            profileId = session.profileId,
            totalInterventions = session.totalInterventions
        )
    }
}

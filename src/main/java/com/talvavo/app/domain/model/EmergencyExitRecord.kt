package com.talvavo.app.domain.model

/**
 * Record of an emergency exit from strict mode.
 */
data class EmergencyExitRecord(
    val id: Long = 0,
    val sessionId: Long,
    val timestampEpochMs: Long,
    val sessionDurationMinutes: Int,
    val remainingMinutesAtExit: Int,
    val reasonNote: String? = null
)

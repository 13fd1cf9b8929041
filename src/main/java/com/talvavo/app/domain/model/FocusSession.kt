/*
 * Describes one focus session and computes its remaining time, expiry and progress from the
 * current wall clock each time they are read.
 */
package com.talvavo.app.domain.model

data class FocusSession(
    val id: Long = 0L,
    val name: String,
    val startEpochMs: Long,
    val endEpochMs: Long,
    val durationMinutes: Int,
    val mode: SessionMode,
    val status: SessionStatus,
    val blockedPackageNames: List<String>,
    val profileId: Long? = null,
    val totalInterventions: Int = 0
) {
    /**
     * Clamped at zero, so an ended session reports 0 rather than a negative value.
     */
    val remainingMillis: Long get() = (endEpochMs - System.currentTimeMillis()).coerceAtLeast(0L)
    val isExpired: Boolean get() = System.currentTimeMillis() >= endEpochMs
    val isStrictMode: Boolean get() = mode == SessionMode.STRICT
    /**
     * A zero or negative duration reads as complete, and 15 minutes into a 30-minute session gives
     * 0.5, with the result clamped to 0..1.
     */
    val progressFraction: Float get() {
        val total = durationMinutes * 60 * 1000L
        if (total <= 0L) return 1f
        val elapsed = (System.currentTimeMillis() - startEpochMs).coerceAtLeast(0L)
        return (elapsed / total.toFloat()).coerceIn(0f, 1f)
    }
}

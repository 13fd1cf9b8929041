/*
 * Snapshot of the pause overlay; the defaults mean no pause is active.
 */
package com.talvavo.app.domain.mindfulness

data class MindfulPauseState(
    val isActive: Boolean = false,
    val sessionId: Long = -1L,
    val packageName: String = "",
    val countdownSeconds: Int = 5,
    val waitSeconds: Int = 5,
    val selectedReason: MindfulReason? = null
)

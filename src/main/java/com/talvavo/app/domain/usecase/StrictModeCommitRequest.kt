package com.talvavo.app.domain.usecase

// ── Commit request ───────────────────────────────────────────────────────

data class StrictModeCommitRequest(
    val durationMinutes: Int,
    val blockedPackages: List<String>,
    val profileName: String,
    val expectedEndTimeMs: Long,
)

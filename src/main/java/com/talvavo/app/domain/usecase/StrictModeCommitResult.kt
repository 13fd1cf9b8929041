package com.talvavo.app.domain.usecase

// ── Result ───────────────────────────────────────────────────────────────

sealed class StrictModeCommitResult {
    /**  Session is verified and ready to persist. */
    data class ReadyToCommit(val request: StrictModeCommitRequest) : StrictModeCommitResult()

    /**  Free-tier limit exceeded; session was NOT committed. */
    data class ExceedsFreeLimit(val maxMinutes: Int) : StrictModeCommitResult()

    /**  Session committed successfully. */
    object Committed : StrictModeCommitResult()
}

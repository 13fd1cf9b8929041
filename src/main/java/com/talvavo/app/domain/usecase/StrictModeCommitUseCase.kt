package com.talvavo.app.domain.usecase

import com.talvavo.app.domain.subscription.EntitlementManager

/**
 * Commits a Strict Mode focus session.
 *
 * Call site flow:
 *
 * 1. UI collects `durationMinutes`, `blockedPackages`, and `profileName`.
 * 2. Caller invokes [validateRequest] with [StrictModeCommitRequest].
 * 3. If it returns [StrictModeCommitResult.ReadyToCommit], persist via your
 *    session repository. On success, use [confirm].
 */
class StrictModeCommitUseCase(
    private val entitlementManager: EntitlementManager,
) {

    /**
     * Checks whether the session can be committed.
     *
     * If the duration isn't allowed, returns [StrictModeCommitResult.ExceedsFreeLimit]
     * with [EntitlementManager.maxStrictDurationMinutes].
     */
    suspend fun validateRequest(request: StrictModeCommitRequest): StrictModeCommitResult {
        // The request is passed through unchanged; this step writes nothing, and persisting is
        // left to the caller.
        return if (entitlementManager.canCommitStrictSession(request.durationMinutes)) {
            StrictModeCommitResult.ReadyToCommit(request)
        } else {
            // The cap is only queried when the duration is rejected, and is reported so the caller
            // can show it.
            val maxMinutes = entitlementManager.maxStrictDurationMinutes()
            StrictModeCommitResult.ExceedsFreeLimit(maxMinutes = maxMinutes)
        }
    }

    /** Call this **after** the UI has persisted the entity. */
    fun confirm(): StrictModeCommitResult = StrictModeCommitResult.Committed
}

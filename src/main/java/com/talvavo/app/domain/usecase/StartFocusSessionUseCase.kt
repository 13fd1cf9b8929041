package com.talvavo.app.domain.usecase

import com.talvavo.app.domain.model.FocusSession
import com.talvavo.app.domain.model.SessionMode
import com.talvavo.app.domain.model.SessionStatus
import com.talvavo.app.domain.repository.AppDiscoveryRepository
import com.talvavo.app.domain.repository.FocusSessionRepository

// ---------------------------------------------------------------------------
// StartFocusSessionUseCase
//
// Validates preconditions, resolves sensible defaults for blocked packages,
// persists the session via FocusSessionRepository, and returns the created
// [FocusSession].
// ---------------------------------------------------------------------------
class StartFocusSessionUseCase(
    private val sessionRepository: FocusSessionRepository,
    private val appDiscoveryRepository: AppDiscoveryRepository,
) {
    /**
     * Starts a new focus session.
     *
     * @param name                  Display name for the session; blank names fall back
     *                              to "Focus Session", others are trimmed.
     * @param durationMinutes       Session length in minutes.
     * @param mode                  Session mode.
     * @param blockedPackageNames   Apps to block. If null/empty, uses the list from
     *                              AppDiscoveryRepository.
     * @param profileId             Optional ID of a named profile preset.
     * @return                      A successful [Result] with the active [FocusSession]
     *                              (carrying its stored id), or a failed one if a
     *                              session is already running.
     */
    suspend operator fun invoke(
        name: String = "Focus Session",
        durationMinutes: Int = 25,
        mode: SessionMode = SessionMode.NORMAL,
        blockedPackageNames: List<String>? = null,
        profileId: Long? = null,
    ): Result<FocusSession> {
        // Guard: only one active session at a time.
        val existing = sessionRepository.getActiveSession()
        // A stored session that is expired or not ACTIVE does not block; only a live ACTIVE one
        // makes the call fail without writing anything.
        if (existing != null && !existing.isExpired && existing.status == SessionStatus.ACTIVE) {
            return Result.failure(IllegalStateException("A focus session is already active"))
        }

        // Resolve blocked packages — use caller-provided list or fall back
        // to the discovered list.
        val resolvedPackages = if (blockedPackageNames.isNullOrEmpty()) {
            // Reached when the caller passes null or an empty list; an empty caller list is never
            // kept as-is.
            val discovered = appDiscoveryRepository.getBlockedPackageNames()
            if (discovered.isEmpty()) {
                // Fallback when nothing has been discovered
                listOf(
                    "com.google.android.youtube",
                    "com.instagram.android",
                    "com.twitter.android",
                    "com.zhiliaoapp.musically",
                    "com.reddit.frontpage",
                    "com.facebook.katana",
                )
            } else {
                discovered
            }
        } else {
            // A non-empty caller list is used as given and is not merged with discovered packages.
            blockedPackageNames
        }

        // One timestamp feeds both start and end, so endEpochMs - startEpochMs is exactly the
        // duration: 25 minutes gives 25 * 60 * 1000 = 1,500,000 ms.
        val now = System.currentTimeMillis()
        val session = FocusSession(
            name = if (name.isBlank()) "Focus Session" else name.trim(),
            startEpochMs = now,
            endEpochMs = now + (durationMinutes * 60 * 1000L),
            durationMinutes = durationMinutes,
            mode = mode,
            status = SessionStatus.ACTIVE,
            blockedPackageNames = resolvedPackages,
            profileId = profileId,
        )

        // The session is built without an id; the returned copy carries the id the repository
        // assigned.
        val id = sessionRepository.startSession(session)
        return Result.success(session.copy(id = id))
    }
}

/*
 * Keeps the blocked-package set as observable state for collectors and answers single lookups
 * through BlockedAppMatcher.
 */
package com.talvavo.app.engine

import com.talvavo.app.domain.model.FocusSession
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the packages blocked by the active session, in memory. FocusSessionManager sets them when a
 * session starts or is restored and clears them (null) when it ends.
 */
class BlockingRuleRepository(
    private val matcher: BlockedAppMatcher
) {
    private val activeBlockedPackages = MutableStateFlow<Set<String>>(emptySet())

    fun getActiveBlockedPackages(): StateFlow<Set<String>> = activeBlockedPackages.asStateFlow()

    fun updateFromSession(session: FocusSession?) {
        // A null session empties the set, and toSet drops duplicate package names.
        activeBlockedPackages.value = session?.blockedPackageNames?.toSet() ?: emptySet()
    }

    fun isBlocked(packageName: String): Boolean {
        // Reads the current value directly, so a check needs no coroutine and sees the latest
        // update.
        return matcher.isBlocked(packageName, activeBlockedPackages.value)
    }
}

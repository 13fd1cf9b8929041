package com.talvavo.app.domain.model

/**
 * Usage statistics for a blocked app during a session.
 */
data class AppUsageStat(
    val packageName: String,
    val appName: String,
    val usageTimeMs: Long,
    val isBlockedDuringFocus: Boolean = true
)

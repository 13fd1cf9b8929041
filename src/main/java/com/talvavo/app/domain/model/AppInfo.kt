package com.talvavo.app.domain.model

/**
 * Represents a discoverable application on the device.
 */
data class AppInfo(
    val packageName: String,
    val appName: String,
    val category: AppCategory = AppCategory.OTHER,
    val isBlocked: Boolean = false,
    val isSystemApp: Boolean = false,
    val usageTimeTodayMs: Long = 0
)

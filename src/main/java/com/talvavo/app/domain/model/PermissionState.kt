package com.talvavo.app.domain.model

/** Snapshot of the permissions the app uses and whether each is granted. */
data class PermissionState(
    val hasUsageAccess: Boolean = false,
    val hasAccessibilityService: Boolean = false,
    val hasNotificationPermission: Boolean = false,
    val hasOverlayPermission: Boolean = false,
    val hasExactAlarmPermission: Boolean = false,
    val hasDeviceAdminPermission: Boolean = false
) {
    /** True when usage access, accessibility, notification and device admin permissions are all granted. */
    val isFullyConfigured: Boolean
        get() = hasUsageAccess && hasAccessibilityService && hasNotificationPermission && hasDeviceAdminPermission

    /** True when either the accessibility service or usage access is available for blocking. */
    val coreBlockingReady: Boolean
        get() = hasAccessibilityService || hasUsageAccess
}

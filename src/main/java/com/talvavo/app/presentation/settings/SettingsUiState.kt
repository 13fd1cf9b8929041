/*
 * Holds one immutable snapshot of the settings screen: permissions, timer defaults, friction and
 * theme toggles, schedules, dialog visibility and current user.
 */
package com.talvavo.app.presentation.settings

import com.talvavo.app.data.remote.AuthUser
import com.talvavo.app.domain.model.PermissionState
import com.talvavo.app.domain.model.Schedule

/**
 * Every field has a default, so SettingsUiState() is a complete starting state; being a data
 * class, changed states can be made with copy.
 */
data class SettingsUiState(
    val permissions: PermissionState = PermissionState(),
    val defaultDurationMinutes: Int = 25,
    val emergencyCooldownSeconds: Int = 5,
    val isStrictFrictionPhraseEnabled: Boolean = true,
    val isDarkTheme: Boolean = true,
    val schedules: List<Schedule> = emptyList(),
    val isAddScheduleDialogOpen: Boolean = false,
    val currentUser: AuthUser? = null,
)

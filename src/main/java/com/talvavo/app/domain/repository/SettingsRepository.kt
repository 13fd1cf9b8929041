package com.talvavo.app.domain.repository

import com.talvavo.app.domain.model.PermissionState
import kotlinx.coroutines.flow.Flow

interface SettingsRepository {
    val permissionStateFlow: Flow<PermissionState>
    var isDarkTheme: Boolean
    var emergencyExitCooldownSeconds: Int
    var defaultFocusDurationMinutes: Int
    var isStrictModeFrictionPhraseEnabled: Boolean
    var isOnboardingCompleted: Boolean
    /**
     * Not suspending, so it runs synchronously on the caller's thread; observers use
     * permissionStateFlow.
     */
    fun refreshPermissionState(): PermissionState
}

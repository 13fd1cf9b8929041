/*
 * Declares app settings as synchronous getters and setters for theme, emergency-exit cooldown,
 * default focus duration, strict-mode friction phrase and onboarding. Permission state is offered
 * both as a Flow and as a direct refresh call.
 */
package com.talvavo.app.domain.repository

import com.talvavo.app.domain.model.PermissionState
import kotlinx.coroutines.flow.Flow

interface SettingsRepository {
    fun getPermissionStateFlow(): Flow<PermissionState>
    fun isDarkTheme(): Boolean
    fun setDarkTheme(isDark: Boolean)
    /**
     * Units differ: the cooldown is in seconds and the default duration in minutes.
     */
    fun getEmergencyExitCooldownSeconds(): Int
    fun setEmergencyExitCooldownSeconds(seconds: Int)
    fun getDefaultFocusDurationMinutes(): Int
    fun setDefaultFocusDurationMinutes(minutes: Int)
    fun isStrictModeFrictionPhraseEnabled(): Boolean
    fun setStrictModeFrictionPhraseEnabled(enabled: Boolean)
    fun isOnboardingCompleted(): Boolean
    fun setOnboardingCompleted(completed: Boolean)
    /**
     * Not suspending, so it runs synchronously on the caller's thread; observers use
     * getPermissionStateFlow().
     */
    fun refreshPermissionState(): PermissionState
}

/*
 * Reports which system permissions and special accesses the app holds, and stores user preferences
 * in a private SharedPreferences file. The permission snapshot is computed once at construction
 * and published through a StateFlow. It changes only when refreshPermissionState is called, so
 * callers should invoke that after the user returns from a system settings screen. Each preference
 * getter reads one key with a fixed default, and each setter writes that key with apply, which
 * commits asynchronously.
 */
package com.talvavo.app.data.repository

import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.view.accessibility.AccessibilityManager

import androidx.core.app.NotificationManagerCompat

import com.talvavo.app.domain.model.PermissionState
import com.talvavo.app.domain.repository.SettingsRepository
import com.talvavo.app.service.receiver.AegisDeviceAdminReceiver

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class SettingsRepositoryImpl(private val context: Context) : SettingsRepository {

    private val prefs: SharedPreferences = context.getSharedPreferences("aegis_settings", Context.MODE_PRIVATE)
    /**
     * Filled during construction by running every check once; this works because context is a
     * constructor property and is set before this initializer runs.
     */
    private val _permissionState = MutableStateFlow(checkAllPermissions())

    override fun getPermissionStateFlow(): Flow<PermissionState> = _permissionState.asStateFlow()

    /**
     * Re-runs all checks, pushes the result to collectors and returns it, so a caller gets the
     * same snapshot that observers see.
     */
    override fun refreshPermissionState(): PermissionState {
        val state = checkAllPermissions()
        _permissionState.value = state
        return state
    }

    private fun checkAllPermissions(): PermissionState {
        return PermissionState(
            hasUsageAccess = hasUsageStatsPermission(),
            hasAccessibilityService = isAccessibilityServiceEnabled(),
            hasNotificationPermission = hasNotificationPermission(),
            hasOverlayPermission = hasOverlayPermission(),
            hasExactAlarmPermission = hasExactAlarmPermission(),
            hasDeviceAdminPermission = isDeviceAdminActive()
        )
    }

    private fun isDeviceAdminActive(): Boolean {
        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as? DevicePolicyManager ?: return false
        val componentName = ComponentName(context, AegisDeviceAdminReceiver::class.java)
        return dpm.isAdminActive(componentName)
    }

    private fun hasUsageStatsPermission(): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager ?: return false
        // From Android 10, unsafeCheckOpNoThrow replaces the deprecated checkOpNoThrow; both
        // return a mode instead of throwing.
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        } else {
            appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        }
        // Only MODE_ALLOWED counts as granted; any other mode, such as MODE_DEFAULT or
        // MODE_IGNORED, yields false.
        return mode == AppOpsManager.MODE_ALLOWED
    }

    private fun isAccessibilityServiceEnabled(): Boolean {
        val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager ?: return false
        // A null setting means no accessibility service is enabled.
        val enabledServices = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: return false
        // The setting holds component names like package/class, so this substring match accepts
        // any enabled service whose entry contains this package followed by a slash.
        return enabledServices.contains(context.packageName + "/")
    }

    private fun hasNotificationPermission(): Boolean {
        // Before Android 13 there is no runtime notification permission, so it is treated as
        // granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        } else {
            true
        }
    }

    private fun hasOverlayPermission(): Boolean {
        return Settings.canDrawOverlays(context)
    }

    private fun hasExactAlarmPermission(): Boolean {
        // Exact alarms need no special access before Android 12; a missing AlarmManager also
        // yields true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        return alarmManager?.canScheduleExactAlarms() ?: true
    }

    override fun getDefaultFocusDurationMinutes(): Int {
        // Defaults to 25 minutes when the key has never been written; the setter stores any value
        // without range checks.
        return prefs.getInt(KEY_DEFAULT_DURATION, 25)
    }

    override fun setDefaultFocusDurationMinutes(minutes: Int) {
        prefs.edit().putInt(KEY_DEFAULT_DURATION, minutes).apply()
    }

    override fun getEmergencyExitCooldownSeconds(): Int {
        // Defaults to 5 seconds until the setter stores a value.
        return prefs.getInt(KEY_EMERGENCY_COOLDOWN, 5)
    }

    override fun setEmergencyExitCooldownSeconds(seconds: Int) {
        prefs.edit().putInt(KEY_EMERGENCY_COOLDOWN, seconds).apply()
    }

    override fun isStrictModeFrictionPhraseEnabled(): Boolean {
        // Enabled unless explicitly turned off.
        return prefs.getBoolean(KEY_STRICT_FRICTION_PHRASE, true)
    }

    override fun setStrictModeFrictionPhraseEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_STRICT_FRICTION_PHRASE, enabled).apply()
    }

    override fun isDarkTheme(): Boolean {
        return prefs.getBoolean(KEY_DARK_THEME, true)
    }

    override fun setDarkTheme(isDark: Boolean) {
        prefs.edit().putBoolean(KEY_DARK_THEME, isDark).apply()
    }

    override fun isOnboardingCompleted(): Boolean {
        // False until setOnboardingCompleted(true) is called.
        return prefs.getBoolean(KEY_ONBOARDING_DONE, false)
    }

    override fun setOnboardingCompleted(completed: Boolean) {
        prefs.edit().putBoolean(KEY_ONBOARDING_DONE, completed).apply()
    }

    /**
     * These key names are what is persisted in the aegis_settings file, so renaming one makes
     * previously saved values unreadable and the getters fall back to their defaults.
     */
    companion object {
        private const val KEY_DEFAULT_DURATION = "default_focus_duration"
        private const val KEY_EMERGENCY_COOLDOWN = "emergency_cooldown_seconds"
        private const val KEY_STRICT_FRICTION_PHRASE = "strict_friction_phrase"
        private const val KEY_DARK_THEME = "dark_theme"
        private const val KEY_ONBOARDING_DONE = "onboarding_done"
    }
}

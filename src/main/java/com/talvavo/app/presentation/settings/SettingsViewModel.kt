/*
 * Drives the settings screen. One StateFlow merges permission state, saved schedules, the
 * add-schedule dialog flag, the signed-in user and plain preference reads into a single
 * SettingsUiState. Setters write through the repositories and then nudge a flow so the merged
 * state is rebuilt. Schedule edits reach the screen only through the repository's schedule flow,
 * which loadSchedules copies into local state. The open*Settings methods build system Settings
 * intents from a caller-supplied Context and start them, discarding any launch failure.
 */
package com.talvavo.app.presentation.settings

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talvavo.app.data.remote.SupabaseAuthService
import com.talvavo.app.domain.model.Schedule
import com.talvavo.app.domain.repository.ScheduleRepository
import com.talvavo.app.domain.repository.SettingsRepository
import com.talvavo.app.service.receiver.AegisDeviceAdminReceiver
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val settingsRepository: SettingsRepository,
    private val scheduleRepository: ScheduleRepository,
    private val authService: SupabaseAuthService
) : ViewModel() {

    private val _schedules = MutableStateFlow<List<Schedule>>(emptyList())
    private val _isAddScheduleOpen = MutableStateFlow(false)
    /**
     * The counter's value means nothing. Going from 0 to 1 is a new value, so the StateFlow emits
     * and combine rebuilds the state with fresh preference reads.
     */
    private val _settingsVersion = MutableStateFlow(0)

    /**
     * The settings values read below are not flows, so a change to them shows up only when one of
     * these five flows emits. That is why each setter bumps _settingsVersion.
     */
    val uiState: StateFlow<SettingsUiState> = combine(
        settingsRepository.getPermissionStateFlow(),
        _schedules,
        _isAddScheduleOpen,
        authService.currentUser,
        _settingsVersion
    ) { perms, sched, isDialog, user, _ ->
        SettingsUiState(
            permissions = perms,
            defaultDurationMinutes = settingsRepository.getDefaultFocusDurationMinutes(),
            emergencyCooldownSeconds = settingsRepository.getEmergencyExitCooldownSeconds(),
            isStrictFrictionPhraseEnabled = settingsRepository.isStrictModeFrictionPhraseEnabled(),
            isDarkTheme = settingsRepository.isDarkTheme(),
            schedules = sched,
            isAddScheduleDialogOpen = isDialog,
            currentUser = user
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), SettingsUiState())

    /**
     * Runs at construction, so permission state is refreshed and the schedule collector starts
     * before the screen subscribes. Until every flow combined into uiState has emitted once,
     * collectors see the default SettingsUiState().
     */
    init {
        refreshPermissions()
        loadSchedules()
    }

    fun refreshPermissions() {
        settingsRepository.refreshPermissionState()
    }

    /**
     * Launches a collector in viewModelScope that copies each schedule list the repository emits
     * into _schedules until the ViewModel is cleared. toggleSchedule and addSchedule never touch
     * _schedules, so their effect shows only through a new emission here.
     */
    fun loadSchedules() {
        viewModelScope.launch {
            scheduleRepository.getAllSchedulesFlow().collect { list ->
                _schedules.value = list
            }
        }
    }

    fun setDefaultDuration(minutes: Int) {
        settingsRepository.setDefaultFocusDurationMinutes(minutes)
        _settingsVersion.value++
    }

    fun setEmergencyCooldown(seconds: Int) {
        settingsRepository.setEmergencyExitCooldownSeconds(seconds)
        _settingsVersion.value++
    }

    fun setStrictFrictionPhrase(enabled: Boolean) {
        settingsRepository.setStrictModeFrictionPhraseEnabled(enabled)
        _settingsVersion.value++
    }

    fun toggleSchedule(scheduleId: Long, isEnabled: Boolean) {
        viewModelScope.launch {
            scheduleRepository.setScheduleEnabled(scheduleId, isEnabled)
        }
    }

    /**
     * The dialog flag is cleared only after saveSchedule returns, so the dialog stays open while
     * the save is suspended.
     */
    fun addSchedule(schedule: Schedule) {
        viewModelScope.launch {
            scheduleRepository.saveSchedule(schedule)
            _isAddScheduleOpen.value = false
        }
    }

    fun openAddScheduleDialog() {
        _isAddScheduleOpen.value = true
    }

    fun closeAddScheduleDialog() {
        _isAddScheduleOpen.value = false
    }

    /**
     * There is no version bump here, so any visible change depends on authService.currentUser
     * emitting.
     */
    fun updateDisplayName(newName: String) {
        authService.updateDisplayName(newName)
    }

    fun openUsageAccessSettings(context: Context) {
        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).apply {
            // A non-Activity Context, such as the application context, cannot start an activity
            // without FLAG_ACTIVITY_NEW_TASK. An Activity opens the settings screen in its own
            // task.
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // runCatching drops exceptions such as ActivityNotFoundException when no app handles the
        // action, so the call then silently does nothing.
        runCatching { context.startActivity(intent) }
    }

    fun openAccessibilitySettings(context: Context) {
        val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).apply {
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        runCatching { context.startActivity(intent) }
    }

    fun openNotificationSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
            // Targets this app's own notification page instead of the general list.
            putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        runCatching { context.startActivity(intent) }
    }

    /**
     * The package: URI opens the overlay permission page for this app directly.
     */
    fun openOverlaySettings(context: Context) {
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:${context.packageName}")
        ).apply {
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        runCatching { context.startActivity(intent) }
    }

    fun openExactAlarmSettings(context: Context) {
        // The exact-alarm permission page exists only from API 31 (Android 12), so on older
        // versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val intent = Intent(
                Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                Uri.parse("package:${context.packageName}")
            ).apply {
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            runCatching { context.startActivity(intent) }
        }
    }

    fun openDeviceAdminSettings(context: Context) {
        // This receiver is what the system prompt asks the user to activate as a device
        // administrator.
        val adminReceiver = ComponentName(context, AegisDeviceAdminReceiver::class.java)
        val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiver)
        // The system shows this text on its activation prompt.
        intent.putExtra(
            DevicePolicyManager.EXTRA_ADD_EXPLANATION,
            "Activate Anti-Uninstall Protection to prevent deactivating or uninstalling Aegis Focus during strict focus sessions."
        )
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }
    }
}

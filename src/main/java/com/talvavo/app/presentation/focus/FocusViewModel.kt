/*
 * Holds the focus screen's state and turns user edits into a focus session run by
 * FocusSessionManager. Setup reads saved settings, installed apps and plan limits once, then keeps
 * collecting repository and entitlement flows so each one refreshes its own fields of the single
 * FocusUiState. While a session is active, the edit methods do nothing. startFocusSession checks
 * the free-tier limits and the device-admin permission against a snapshot of the state, then hands
 * that snapshot to the manager. Failures from the manager reach the UI only through errorMessage,
 * which stays set until clearError.
 */
package com.talvavo.app.presentation.focus

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talvavo.app.domain.model.FocusProfile
import com.talvavo.app.domain.model.FocusSession
import com.talvavo.app.domain.model.SessionMode
import com.talvavo.app.domain.repository.AppDiscoveryRepository
import com.talvavo.app.domain.repository.ProfileRepository
import com.talvavo.app.domain.repository.SettingsRepository
import com.talvavo.app.domain.subscription.EntitlementManager
import com.talvavo.app.engine.FocusSessionManager
import com.talvavo.app.service.receiver.AegisDeviceAdminReceiver
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FocusViewModel(
    private val focusSessionManager: FocusSessionManager,
    private val profileRepository: ProfileRepository,
    private val appDiscoveryRepository: AppDiscoveryRepository,
    private val settingsRepository: SettingsRepository,
    private val entitlementManager: EntitlementManager
) : ViewModel() {

    /**
     * Every change replaces the whole state with a copy, so writers that run at different times
     * each keep the fields they did not touch.
     */
    private val _uiState = MutableStateFlow(FocusUiState())
    val uiState: StateFlow<FocusUiState> = _uiState.asStateFlow()

    /**
     * These are taken straight from the manager, so the setters below can test activeSession to
     * lock editing while a session runs.
     */
    val activeSession: StateFlow<FocusSession?> = focusSessionManager.activeSession
    val remainingMillis: StateFlow<Long> = focusSessionManager.remainingMillis

    /**
     * Each call launches its own collector in viewModelScope, and all of them stop when the
     * ViewModel is cleared.
     */
    init {
        loadInitialData()
        observePermissionState()
        observeBlockedApps()
        observeEntitlements()
        // The default profiles are seeded in the background on first launch, so they are followed.
        viewModelScope.launch {
            profileRepository.getAllProfilesFlow().collect { _uiState.value = _uiState.value.copy(profiles = it) }
        }
    }

    private fun observePermissionState() {
        viewModelScope.launch {
            settingsRepository.getPermissionStateFlow().collect { state ->
                _uiState.value = _uiState.value.copy(
                    hasDeviceAdminPermission = state.hasDeviceAdminPermission
                )
            }
        }
    }

    private fun observeBlockedApps() {
        viewModelScope.launch {
            appDiscoveryRepository.getBlockedPackageNamesFlow().collect { blockedPackages ->
                _uiState.value = _uiState.value.copy(selectedBlockedPackageNames = blockedPackages)
            }
        }
    }

    private fun observeEntitlements() {
        viewModelScope.launch {
            // The plan that is emitted is ignored; each emission is only a signal to ask the
            // manager again for all three limits.
            entitlementManager.activePlan.collect { _ ->
                val isPro = entitlementManager.isPro()
                val maxBlocked = entitlementManager.maxBlockedApps()
                val maxStrict = entitlementManager.maxStrictDurationMinutes()
                _uiState.value = _uiState.value.copy(
                    isPro = isPro,
                    maxAllowedApps = maxBlocked,
                    maxAllowedMinutes = maxStrict
                )
            }
        }
    }

    /**
     * Public, so it can be called again to re-read the one-shot settings; the blocked set read
     * here is later replaced by the flow collector.
     */
    fun loadInitialData() {
        viewModelScope.launch {
            val defaultDuration = settingsRepository.getDefaultFocusDurationMinutes()
            val cooldown = settingsRepository.getEmergencyExitCooldownSeconds()
            val frictionEnabled = settingsRepository.isStrictModeFrictionPhraseEnabled()
            val apps = appDiscoveryRepository.loadInstalledApps()
            val blocked = appDiscoveryRepository.getBlockedPackageNames().toSet()
            val isPro = entitlementManager.isPro()
            val maxBlocked = entitlementManager.maxBlockedApps()
            val maxStrict = entitlementManager.maxStrictDurationMinutes()

            _uiState.value = _uiState.value.copy(
                selectedDurationMinutes = defaultDuration,
                installedApps = apps,
                selectedBlockedPackageNames = blocked,
                emergencyCooldownSeconds = cooldown,
                isStrictFrictionPhraseEnabled = frictionEnabled,
                isPro = isPro,
                maxAllowedApps = maxBlocked,
                maxAllowedMinutes = maxStrict
            )
        }
    }

    fun setSessionName(name: String) {
        if (activeSession.value == null) {
            _uiState.value = _uiState.value.copy(sessionName = name)
        }
    }

    /**
     * Minutes are capped only for a free user in STRICT mode: 180 is stored as 120 with an error,
     * and 90 is stored unchanged.
     */
    fun setDuration(minutes: Int) {
        if (activeSession.value == null) {
            var actualMinutes = minutes
            val currentState = _uiState.value
            if (!currentState.isPro && currentState.selectedMode == SessionMode.STRICT && actualMinutes > 120) {
                actualMinutes = 120
                _uiState.value = _uiState.value.copy(
                    errorMessage = "Free tier Strict Mode is limited to 2 hours (120 min). Upgrade to Pro for unlimited duration."
                )
            }
            // This reads _uiState again rather than currentState, so the error set just above is
            // kept.
            _uiState.value = _uiState.value.copy(selectedDurationMinutes = actualMinutes)
        }
    }

    /**
     * In NORMAL mode a free user may keep a duration above 120; switching to STRICT caps it here,
     * for example 240 becomes 120.
     */
    fun setMode(mode: SessionMode) {
        if (activeSession.value == null) {
            var actualDuration = _uiState.value.selectedDurationMinutes
            if (mode == SessionMode.STRICT && !_uiState.value.isPro && actualDuration > 120) {
                actualDuration = 120
                _uiState.value = _uiState.value.copy(
                    errorMessage = "Free tier Strict Mode is limited to 2 hours (120 min)."
                )
            }
            _uiState.value = _uiState.value.copy(
                selectedMode = mode,
                selectedDurationMinutes = actualDuration
            )
        }
    }

    /**
     * A profile's duration and app list are not capped here, so a free user's oversized STRICT
     * profile is stopped by the checks in startFocusSession.
     */
    fun selectProfile(profile: FocusProfile) {
        if (activeSession.value == null) {
            _uiState.value = _uiState.value.copy(
                selectedProfileId = profile.id,
                sessionName = profile.name,
                selectedDurationMinutes = profile.defaultDurationMinutes,
                selectedMode = if (profile.isStrictModeDefault) SessionMode.STRICT else SessionMode.NORMAL,
                selectedBlockedPackageNames = if (profile.blockedPackageNames.isNotEmpty()) {
                    profile.blockedPackageNames.toSet()
                } else {
                    _uiState.value.selectedBlockedPackageNames
                }
            )
        }
    }

    fun toggleAppBlocked(packageName: String, isBlocked: Boolean) {
        if (activeSession.value == null) {
            val currentState = _uiState.value
            val currentBlocked = currentState.selectedBlockedPackageNames
            // Adding is refused only for a new package when a free user already has three or more;
            // re-blocking a listed package or unblocking always goes through.
            if (isBlocked && !currentState.isPro && currentBlocked.size >= 3 && !currentBlocked.contains(packageName)) {
                _uiState.value = currentState.copy(
                    errorMessage = "Free tier is limited to 3 shielded apps. Upgrade to Pro for unlimited apps."
                )
                return
            }
            // State is not changed here; the new blocked set comes back through the
            // getBlockedPackageNamesFlow collector.
            viewModelScope.launch {
                appDiscoveryRepository.setAppBlocked(packageName, isBlocked)
            }
        }
    }

    fun removeBlockedApp(packageName: String) {
        toggleAppBlocked(packageName, false)
    }

    fun startFocusSession(skipAdminCheck: Boolean = false) {
        // The session is built from this snapshot, so later state changes do not reach the
        // launched start.
        val uiStateValue = _uiState.value
        
        // Check Pro restrictions before starting
        if (uiStateValue.selectedMode == SessionMode.STRICT && !uiStateValue.isPro) {
            if (uiStateValue.selectedDurationMinutes > 120) {
                _uiState.value = uiStateValue.copy(
                    errorMessage = "Free tier Strict Mode is limited to 2 hours (120 min). Upgrade to Pro for longer sessions."
                )
                return
            }
            if (uiStateValue.selectedBlockedPackageNames.size > 3) {
                _uiState.value = uiStateValue.copy(
                    errorMessage = "Free tier allows blocking up to 3 apps. Upgrade to Pro for unlimited apps."
                )
                return
            }
        }

        // Without the admin permission the prompt opens instead, and the caller can retry with
        // skipAdminCheck true to start without it.
        if (uiStateValue.selectedMode == SessionMode.STRICT && !uiStateValue.hasDeviceAdminPermission && !skipAdminCheck) {
            _uiState.value = uiStateValue.copy(isDeviceAdminPromptOpen = true)
            return
        }

        viewModelScope.launch {
            // The prompt is closed before the start is awaited, so it is gone whether the start
            // succeeds or fails.
            _uiState.value = _uiState.value.copy(isDeviceAdminPromptOpen = false)
            val result = focusSessionManager.startSession(
                name = uiStateValue.sessionName,
                durationMinutes = uiStateValue.selectedDurationMinutes,
                mode = uiStateValue.selectedMode,
                blockedPackageNames = uiStateValue.selectedBlockedPackageNames.toList(),
                profileId = uiStateValue.selectedProfileId
            )
            // On failure the exception's message, which may be null, goes into errorMessage; on
            // success the new session shows up through activeSession.
            if (result.isFailure) {
                _uiState.value = _uiState.value.copy(errorMessage = result.exceptionOrNull()?.message)
            }
        }
    }

    fun dismissDeviceAdminPrompt() {
        _uiState.value = _uiState.value.copy(isDeviceAdminPromptOpen = false)
    }

    /**
     * Builds the system request to make AegisDeviceAdminReceiver an active device admin, with an
     * explanation the system shows to the user.
     */
    fun openDeviceAdminSettings(context: Context) {
        val componentName = ComponentName(
            context,
            AegisDeviceAdminReceiver::class.java
        )
        val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).apply {
            putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName)
            putExtra(
                DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                "Activate Anti-Uninstall Protection so Aegis Focus cannot be uninstalled during strict focus sessions."
            )
            // Android requires a new task when an activity is started from a context that is not
            // an Activity.
            if (context !is Activity) flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Any exception from startActivity is dropped, so if the request cannot open, nothing in
        // the state changes.
        runCatching {
            context.startActivity(intent)
        }
    }

    fun cancelActiveSession() {
        viewModelScope.launch {
            val result = focusSessionManager.cancelSession()
            if (result.isFailure) {
                _uiState.value = _uiState.value.copy(errorMessage = result.exceptionOrNull()?.message)
            }
        }
    }

    fun showEmergencyDialog() {
        _uiState.value = _uiState.value.copy(isEmergencyDialogOpen = true)
    }

    fun dismissEmergencyDialog() {
        _uiState.value = _uiState.value.copy(isEmergencyDialogOpen = false)
    }

    fun confirmEmergencyExit(reason: String) {
        viewModelScope.launch {
            // The dialog is closed before the exit runs, and the exit's outcome is not inspected
            // here.
            _uiState.value = _uiState.value.copy(isEmergencyDialogOpen = false)
            focusSessionManager.triggerEmergencyExit(reason)
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }
}

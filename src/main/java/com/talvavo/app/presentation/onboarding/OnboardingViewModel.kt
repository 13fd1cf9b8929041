/*
 * Drives the onboarding flow by merging a private page counter with the repository's permission
 * flow into one StateFlow that the UI observes. The public methods move the page, ask the
 * repository to re-read permissions, mark onboarding as done, or open the system screen that
 * enables device admin.
 */
package com.talvavo.app.presentation.onboarding

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talvavo.app.domain.repository.SettingsRepository
import com.talvavo.app.service.receiver.AegisDeviceAdminReceiver
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class OnboardingViewModel(
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    private val _currentPage = MutableStateFlow(0)
    /**
     * Rebuilt whenever the page or the permission flow emits. isOnboardingComplete is read from
     * the repository at that moment rather than observed, and the upstream stays subscribed for 5
     * seconds after the last collector leaves.
     */
    val uiState: StateFlow<OnboardingUiState> = combine(
        _currentPage,
        settingsRepository.getPermissionStateFlow()
    ) { page, permissions ->
        OnboardingUiState(
            currentPage = page,
            permissions = permissions,
            isOnboardingComplete = settingsRepository.isOnboardingCompleted()
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = OnboardingUiState()
    )

    fun refreshPermissions() {
        settingsRepository.refreshPermissionState()
    }

    fun nextPage() {
        // Pages run from 0 to 2; on page 2, a further call completes onboarding instead of
        // advancing.
        if (_currentPage.value < 2) {
            _currentPage.value++
        } else {
            completeOnboarding()
        }
    }

    fun previousPage() {
        if (_currentPage.value > 0) {
            _currentPage.value--
        }
    }

    fun completeOnboarding() {
        settingsRepository.setOnboardingCompleted(true)
    }

    fun openDeviceAdminSettings(context: Context) {
        val componentName = ComponentName(context, AegisDeviceAdminReceiver::class.java)
        val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).apply {
            putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName)
            putExtra(
                DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                "Activate Anti-Uninstall Protection so Aegis Focus cannot be uninstalled during strict focus sessions."
            )
            // Starting an activity from a non-Activity context without NEW_TASK makes
            // startActivity throw.
            if (context !is Activity) {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }

        // Any exception from the launch is swallowed, so a failure to open the screen is silent.
        runCatching { context.startActivity(intent) }
    }
}

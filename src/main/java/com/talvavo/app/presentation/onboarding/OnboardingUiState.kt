/*
 * Immutable snapshot of the onboarding page index, permission state and completion flag for the
 * UI.
 */
package com.talvavo.app.presentation.onboarding

import com.talvavo.app.domain.model.PermissionState

data class OnboardingUiState(
    val currentPage: Int = 0,
    val permissions: PermissionState = PermissionState(),
    val isOnboardingComplete: Boolean = false
)

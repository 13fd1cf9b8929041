/*
 * Holds the immutable state of the focus setup screen: session settings, profiles, installed and
 * selected apps, dialog flags, Pro limits and any error. The defaults give a 25-minute normal
 * session with nothing blocked, a 3-app and 120-minute cap, and a 5-second emergency countdown.
 */
package com.talvavo.app.presentation.focus

import com.talvavo.app.domain.model.AppInfo
import com.talvavo.app.domain.model.FocusProfile
import com.talvavo.app.domain.model.SessionMode

data class FocusUiState(
    val sessionName: String = "Deep Focus",
    val selectedDurationMinutes: Int = 25,
    val selectedMode: SessionMode = SessionMode.NORMAL,
    val selectedProfileId: Long? = null,
    val profiles: List<FocusProfile> = emptyList(),
    val installedApps: List<AppInfo> = emptyList(),
    val selectedBlockedPackageNames: Set<String> = emptySet(),
    val isEmergencyDialogOpen: Boolean = false,
    val emergencyCooldownSeconds: Int = 5, // Default countdown is 5s
    val isStrictFrictionPhraseEnabled: Boolean = true,
    val hasDeviceAdminPermission: Boolean = false,
    val isDeviceAdminPromptOpen: Boolean = false,
    val isPro: Boolean = false,
    val maxAllowedApps: Int = 3,
    val maxAllowedMinutes: Int = 120,
    val errorMessage: String? = null
)

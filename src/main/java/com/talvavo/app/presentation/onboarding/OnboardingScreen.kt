/*
 * Runs a three-page setup flow whose page index lives in OnboardingViewModel; Back and Next only
 * call previousPage and nextPage, and the screen redraws from the emitted state. The permission
 * rows show flags from state.permissions, which refreshPermissions reloads on each resume, so a
 * grant made in system settings appears after the user returns. Most rows launch settings intents
 * directly through openSystemSettings, while device admin goes through the view model. Finish
 * calls completeOnboarding and then onFinished, in that order.
 */
package com.talvavo.app.presentation.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.talvavo.app.core.components.AegisPrimaryButton
import com.talvavo.app.core.components.InfoCard
import com.talvavo.app.core.components.PermissionRow
import com.talvavo.app.core.theme.ObsidianBg
import com.talvavo.app.core.theme.TextMuted
import com.talvavo.app.core.theme.TextPrimary
import com.talvavo.app.core.theme.TextSecondary

/**
 * Three pages: welcome, blocking permissions, device admin. Finish marks onboarding complete and
 * then calls onFinished.
 */
@Composable
fun OnboardingScreen(
    viewModel: OnboardingViewModel,
    onFinished: () -> Unit,
    modifier: Modifier = Modifier
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // Grants are made in system settings, so they are re-read whenever the screen comes back.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.refreshPermissions() }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(ObsidianBg)
            .padding(horizontal = 24.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Spacer(modifier = Modifier.height(40.dp))
        // currentPage is zero-based, so page 1 reads "Step 2 of 3".
        Text(text = "Step ${state.currentPage + 1} of 3", color = TextMuted, fontSize = 12.sp)
        Spacer(modifier = Modifier.height(8.dp))

        // Any page other than 0 or 1 falls to the else branch, so a value of 2 or more shows the
        // device admin page.
        when (state.currentPage) {
            0 -> {
                OnboardingTitle(
                    "Welcome to TalvaVo",
                    "Block distracting apps, run focus sessions and build discipline one session at a time."
                )
            }
            1 -> {
                OnboardingTitle(
                    "Permissions",
                    "Blocking needs usage access or the accessibility service. Tap a row to grant it."
                )
                val perms = state.permissions
                InfoCard {
                    // Tapping a row opens the matching settings screen; its check state updates
                    // only after the next resume refresh.
                    PermissionRow("Usage Access", perms.hasUsageAccess) {
                        openSystemSettings(context, Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
                    }
                    PermissionRow("Accessibility Service", perms.hasAccessibilityService) {
                        openSystemSettings(context, Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                    }
                    PermissionRow("Notifications", perms.hasNotificationPermission) {
                        // The notification settings intent needs EXTRA_APP_PACKAGE set to this
                        // app's package to open this app's own page.
                        openSystemSettings(
                            context,
                            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                        )
                    }
                }
            }
            else -> {
                OnboardingTitle(
                    "Anti-Uninstall Protection",
                    "Device admin keeps the app from being uninstalled during strict focus sessions. You can also activate it later."
                )
                InfoCard {
                    // Device admin activation goes to the view model with the context instead of
                    // through openSystemSettings.
                    PermissionRow("Device Admin", state.permissions.hasDeviceAdminPermission) {
                        viewModel.openDeviceAdminSettings(context)
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(32.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (state.currentPage > 0) {
                TextButton(onClick = viewModel::previousPage) {
                    Text("Back", color = TextSecondary)
                }
            } else {
                // A 1 dp spacer stands in for the missing Back button, so SpaceBetween still
                // pushes the primary button to the right.
                Spacer(modifier = Modifier.height(1.dp))
            }
            // Pages 0 and 1 show Next; page 2 and above show Finish.
            if (state.currentPage < 2) {
                AegisPrimaryButton(text = "Next", onClick = viewModel::nextPage)
            } else {
                AegisPrimaryButton(
                    text = "Finish",
                    onClick = {
                        viewModel.completeOnboarding()
                        onFinished()
                    }
                )
            }
        }

        Spacer(modifier = Modifier.height(24.dp))
    }
}

/**
 * Emits the title, description and spacers straight into the caller's Column with no wrapper, so
 * they stack in the parent's layout.
 */
@Composable
private fun OnboardingTitle(title: String, description: String) {
    Text(text = title, color = TextPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
    Spacer(modifier = Modifier.height(8.dp))
    Text(text = description, color = TextSecondary, fontSize = 14.sp)
    Spacer(modifier = Modifier.height(20.dp))
}

/** Opens a system settings page; a missing handler is ignored. */
private fun openSystemSettings(context: Context, intent: Intent) {
    // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; LocalContext
    // can be a wrapper rather than the Activity, and in that case the flag is added.
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // Any failure to launch is swallowed, so the tap does nothing and the permission flag stays as
    // it was.
    runCatching { context.startActivity(intent) }
}

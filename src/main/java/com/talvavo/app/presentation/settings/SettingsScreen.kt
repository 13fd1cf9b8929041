/*
 * Draws the settings page from SettingsViewModel's state: permission rows, two steppers and a
 * switch for focus preferences, the schedule list, and a display-name editor. Every change goes to
 * the view model, which emits new state; the screen keeps only the unsaved name text locally.
 * Permission flags are re-read on each resume, so a grant made in system settings shows once the
 * user returns. The add-schedule dialog is drawn outside the scrolling column whenever the state's
 * dialog flag is set.
 */
package com.talvavo.app.presentation.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.talvavo.app.core.components.ScheduleCard
import com.talvavo.app.core.components.SectionHeader
import com.talvavo.app.core.theme.CyanAccent
import com.talvavo.app.core.theme.ObsidianBg
import com.talvavo.app.core.theme.SubtleBorder
import com.talvavo.app.core.theme.TextMuted
import com.talvavo.app.core.theme.TextPrimary
import com.talvavo.app.core.theme.TextSecondary

/**
 * Permissions (each row opens its system settings page), focus preferences, schedules and the
 * account name.
 */
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    modifier: Modifier = Modifier
) {
    val state by viewModel.uiState.collectAsState()
    // Passed to every open-settings call below, since each of those calls takes a Context to
    // launch its screen.
    val context = LocalContext.current

    // Grants are made in system settings, so they are re-read whenever the screen comes back.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.refreshPermissions() }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(ObsidianBg)
            .padding(horizontal = 20.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Spacer(modifier = Modifier.height(24.dp))
        Text(text = "Preferences", color = TextPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)

        Spacer(modifier = Modifier.height(16.dp))
        SectionHeader(title = "Permissions", hint = "Tap a row to open its system settings")
        val perms = state.permissions
        // Six permission rows, each showing its flag and passing the tap to its own view model
        // method together with the context.
        InfoCard {
            PermissionRow("Usage Access", perms.hasUsageAccess) { viewModel.openUsageAccessSettings(context) }
            PermissionRow("Accessibility Service", perms.hasAccessibilityService) { viewModel.openAccessibilitySettings(context) }
            PermissionRow("Notifications", perms.hasNotificationPermission) { viewModel.openNotificationSettings(context) }
            PermissionRow("Display Over Other Apps", perms.hasOverlayPermission) { viewModel.openOverlaySettings(context) }
            PermissionRow("Exact Alarms", perms.hasExactAlarmPermission) { viewModel.openExactAlarmSettings(context) }
            PermissionRow("Device Admin", perms.hasDeviceAdminPermission) { viewModel.openDeviceAdminSettings(context) }
        }

        Spacer(modifier = Modifier.height(16.dp))
        SectionHeader(title = "Focus Preferences")
        InfoCard {
            // The default duration moves in steps of 5 minutes; the guards check the current
            // value, so at 5 a decrease is ignored and at 720 an increase is ignored, while 25
            // becomes 20 or 30.
            StepperRow(
                label = "Default focus duration",
                value = "${state.defaultDurationMinutes} min",
                decreaseDescription = "Decrease default duration",
                increaseDescription = "Increase default duration",
                onDecrease = {
                    if (state.defaultDurationMinutes > 5) viewModel.setDefaultDuration(state.defaultDurationMinutes - 5)
                },
                onIncrease = {
                    if (state.defaultDurationMinutes < 720) viewModel.setDefaultDuration(state.defaultDurationMinutes + 5)
                }
            )
            // The cooldown moves in steps of 5 seconds between 5 and 60; for example, at 60 an
            // increase is ignored and 10 decreases to 5.
            StepperRow(
                label = "Emergency exit cooldown",
                value = "${state.emergencyCooldownSeconds} s",
                decreaseDescription = "Decrease cooldown",
                increaseDescription = "Increase cooldown",
                onDecrease = {
                    if (state.emergencyCooldownSeconds > 5) viewModel.setEmergencyCooldown(state.emergencyCooldownSeconds - 5)
                },
                onIncrease = {
                    if (state.emergencyCooldownSeconds < 60) viewModel.setEmergencyCooldown(state.emergencyCooldownSeconds + 5)
                }
            )
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Require phrase for emergency exit",
                    color = TextSecondary,
                    fontSize = 14.sp,
                    modifier = Modifier.weight(1f)
                )
                // Controlled switch: checked comes from state, so the toggle moves only after
                // setStrictFrictionPhrase leads to a new state.
                Switch(
                    checked = state.isStrictFrictionPhraseEnabled,
                    onCheckedChange = viewModel::setStrictFrictionPhrase,
                    colors = SwitchDefaults.colors(checkedTrackColor = CyanAccent)
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))
        SectionHeader(title = "Schedules")
        // When there are no schedules, the empty note and the Add Schedule button both show.
        if (state.schedules.isEmpty()) {
            Text(text = "No schedules yet", color = TextMuted, fontSize = 13.sp)
        }
        // All schedules are composed at once inside the scrolling column, not lazily; each toggle
        // passes that schedule's id and the new enabled value.
        state.schedules.forEach { schedule ->
            ScheduleCard(
                schedule = schedule,
                onToggle = { enabled -> viewModel.toggleSchedule(schedule.id, enabled) },
                modifier = Modifier.padding(bottom = 8.dp)
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        AegisPrimaryButton(
            text = "Add Schedule",
            onClick = viewModel::openAddScheduleDialog,
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(16.dp))
        SectionHeader(title = "Account")
        // A local val, so the null check on user smart-casts for user.email below.
        val user = state.currentUser
        // Keyed on the stored display name: typing survives recomposition, but the field resets to
        // the stored value whenever that name changes, and to empty when no user is signed in.
        var name by remember(user?.displayName) { mutableStateOf(user?.displayName ?: "") }
        InfoCard {
            Text(
                text = if (user != null) "Signed in as ${user.email}" else "Not signed in",
                color = TextSecondary,
                fontSize = 13.sp
            )
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Display name") },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = TextPrimary,
                    unfocusedTextColor = TextPrimary,
                    focusedBorderColor = CyanAccent,
                    unfocusedBorderColor = SubtleBorder,
                    focusedLabelColor = CyanAccent,
                    unfocusedLabelColor = TextMuted
                )
            )
            // Saving sends the trimmed text, so "  abc " is saved as "abc"; a blank field disables
            // the button, so an empty name is never sent from here.
            AegisPrimaryButton(
                text = "Save Name",
                onClick = { viewModel.updateDisplayName(name.trim()) },
                modifier = Modifier.fillMaxWidth(),
                enabled = name.isNotBlank()
            )
        }

        Spacer(modifier = Modifier.height(24.dp))
    }

    // Placed after the Column so the dialog is not part of the scroll content; its open state
    // lives in the view model, and both dismiss and save go back there.
    if (state.isAddScheduleDialogOpen) {
        AddScheduleDialog(
            onDismiss = viewModel::closeAddScheduleDialog,
            onSave = viewModel::addSchedule
        )
    }
}

/**
 * Lays out the label on the left, taking the spare width, then the minus button, the value text
 * and the plus button; the row enforces no bounds and leaves all limits to the onDecrease and
 * onIncrease callers.
 */
@Composable
private fun StepperRow(
    label: String,
    value: String,
    decreaseDescription: String,
    increaseDescription: String,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(text = label, color = TextSecondary, fontSize = 14.sp, modifier = Modifier.weight(1f))
        IconButton(onClick = onDecrease) {
            Icon(Icons.Default.Remove, contentDescription = decreaseDescription, tint = TextPrimary)
        }
        Text(text = value, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        IconButton(onClick = onIncrease) {
            Icon(Icons.Default.Add, contentDescription = increaseDescription, tint = TextPrimary)
        }
    }
}

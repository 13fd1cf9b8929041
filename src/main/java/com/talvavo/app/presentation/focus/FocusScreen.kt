/*
 * Renders the focus-session screen entirely from state held by FocusViewModel. While the view
 * model exposes an active session, it shows a countdown view; otherwise it shows a configuration
 * form whose edits all go back through view-model callbacks. The form works out everything it
 * shows from FocusUiState, such as which profile looks selected, which preset durations are
 * offered and how far the stepper may go, and it keeps no state of its own beyond scroll position.
 * Two dialogs, one for device-admin privileges and one for emergency exit, are driven by flags in
 * the same state and drawn over whichever view is current. Nothing here starts, stops or times a
 * session; those requests are calls into the view model.
 */
package com.talvavo.app.presentation.focus

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvavo.app.core.common.TimeUtils
import com.talvavo.app.core.components.AegisPrimaryButton
import com.talvavo.app.core.components.CalmMindfulnessDialog
import com.talvavo.app.core.components.ModeBadge
import com.talvavo.app.core.components.ModeSelector
import com.talvavo.app.core.components.SectionHeader
import com.talvavo.app.core.theme.AlertStrict
import com.talvavo.app.core.theme.CyanAccent
import com.talvavo.app.core.theme.DeepSurface
import com.talvavo.app.core.theme.ElevatedSurface
import com.talvavo.app.core.theme.ObsidianBg
import com.talvavo.app.core.theme.SubtleBorder
import com.talvavo.app.core.theme.TextMuted
import com.talvavo.app.core.theme.TextPrimary
import com.talvavo.app.core.theme.TextSecondary
import com.talvavo.app.domain.model.AppInfo
import com.talvavo.app.domain.model.FocusProfile
import com.talvavo.app.domain.model.FocusSession
import com.talvavo.app.domain.model.SessionMode

/**
 * Entry composable for the route. It takes the view model itself rather than plain state because
 * it wires view-model method references straight into child callbacks and dialogs.
 * onNavigateToPaywall defaults to a no-op, so if no handler is given the Upgrade action in the
 * error banner does nothing.
 */
@Composable
fun FocusScreen(
    viewModel: FocusViewModel,
    onNavigateToApps: () -> Unit,
    onNavigateToPaywall: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Each flow is collected on its own, so a tick of remainingMillis can update the countdown
    // without the session or form state changing; a change in any one of the three recomposes this
    // function.
    val uiState by viewModel.uiState.collectAsState()
    val activeSession by viewModel.activeSession.collectAsState()
    val remainingMillis by viewModel.remainingMillis.collectAsState()
    // The context is read here, during composition, because LocalContext can only be read in a
    // composable scope and the dialog button's onClick lambda below is not one.
    val context = LocalContext.current

    // Which view shows depends on activeSession alone; the active view ignores uiState. The !! is
    // needed because a property read through `by` delegation cannot be smart-cast, and the null
    // check in this condition is what makes the read non-null.
    if (activeSession != null) {
        // App is actively running a Focus/Strict Mode Session!
        ActiveFocusScreen(
            session = activeSession!!,
            remainingMillis = remainingMillis,
            onCancel = { viewModel.cancelActiveSession() },
            onEmergency = { viewModel.showEmergencyDialog() }
        )
    } else {
        // Configuration Screen
        FocusConfigurationScreen(
            uiState = uiState,
            onSessionNameChange = viewModel::setSessionName,
            onDurationChange = viewModel::setDuration,
            onModeChange = viewModel::setMode,
            onProfileSelect = viewModel::selectProfile,
            onToggleApp = viewModel::toggleAppBlocked,
            onRemoveApp = viewModel::removeBlockedApp,
            onStartSession = viewModel::startFocusSession,
            onNavigateToApps = onNavigateToApps,
            onNavigateToPaywall = onNavigateToPaywall,
            onClearError = viewModel::clearError,
            modifier = modifier
        )
    }

    // Device Admin Prompts
    if (uiState.isDeviceAdminPromptOpen) {
        // Shown whenever isDeviceAdminPromptOpen is set, over either the form or the active view,
        // because it sits after the if/else rather than inside a branch. Tapping outside only
        // calls dismissDeviceAdminPrompt, so no session starts that way. The confirm action opens
        // device-admin settings with the context captured above and then closes the prompt; it
        // does not start a session itself.
        AlertDialog(
            onDismissRequest = viewModel::dismissDeviceAdminPrompt,
            title = { Text("Strict Mode Hardening", fontWeight = FontWeight.Bold) },
            text = {
                Text(
                    text = "To establish absolute discipline, Strict Focus mode blocks applications AND actively requests Device Admin privileges.\n\n" +
                            "This prevents uninstalling Aegis Focus during your focus session. If you choose not to whitelist Aegis Focus as Device Administrator, tampering protection cannot be activated.",
                    color = TextSecondary,
                    fontSize = 13.sp
                )
            },
            confirmButton = {
                AegisPrimaryButton(
                    text = "Activate Device Admin",
                    onClick = {
                        viewModel.openDeviceAdminSettings(context)
                        viewModel.dismissDeviceAdminPrompt()
                    }
                )
            },
            dismissButton = {
                TextButton(onClick = { viewModel.startFocusSession(true) }) {
                    // Skipping calls startFocusSession with an explicit true. The form's start
                    // button instead invokes it through a no-argument method reference, so the two
                    // paths reach the view model with different arguments.
                    Text("Skip & Start Session", color = TextMuted)
                }
            },
            containerColor = DeepSurface
        )
    }

    // Emergency Exit Dialog
    if (uiState.isEmergencyDialogOpen) {
        // Also placed outside the if/else, so the emergency flag is honored whichever view is
        // showing. The cooldown length and whether a typed confirmation phrase is required both
        // come from state, and the reason the dialog returns on confirm is passed unchanged to
        // confirmEmergencyExit.
        CalmMindfulnessDialog(
            title = "Emergency Exit Request",
            message = "Exiting early breaks your discipline streak and records an emergency event. Take a mindful breath before proceeding.",
            confirmButtonText = "Confirm Exit",
            onConfirm = { reason -> viewModel.confirmEmergencyExit(reason) },
            onDismiss = viewModel::dismissEmergencyDialog,
            countdownSeconds = uiState.emergencyCooldownSeconds,
            requireConfirmationPhrase = uiState.isStrictFrictionPhraseEnabled
        )
    }
}

/**
 * FlowRow, used for the selected-app chips further down, needs the ExperimentalLayoutApi opt-in.
 * The form is stateless: every value shown comes from uiState and every edit leaves through a
 * callback, so a field only changes on screen once the view model writes the new value back into
 * uiState.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FocusConfigurationScreen(
    uiState: FocusUiState,
    onSessionNameChange: (String) -> Unit,
    onDurationChange: (Int) -> Unit,
    onModeChange: (SessionMode) -> Unit,
    onProfileSelect: (FocusProfile) -> Unit,
    onToggleApp: (String, Boolean) -> Unit,
    onRemoveApp: (String) -> Unit,
    onStartSession: () -> Unit,
    onNavigateToApps: () -> Unit,
    onNavigateToPaywall: () -> Unit,
    onClearError: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The scroll position is the only state remembered here. It survives recomposition but starts
    // over when the form leaves composition, for example while a session is active.
    val scrollState = rememberScrollState()

    // Because padding comes before verticalScroll, the scrolling region sits inside the 20 dp side
    // gutters. The LazyRows nested below scroll horizontally, which a vertically scrolling parent
    // permits.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(ObsidianBg)
            .padding(horizontal = 20.dp)
            .verticalScroll(scrollState)
    ) {
        Spacer(modifier = Modifier.height(24.dp))

        // Screen Header
        Text(
            text = "Configure Session",
            color = TextPrimary,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = (-0.5).sp
        )
        Text(
            text = "Deliberate focus, undisturbed mind.",
            color = TextSecondary,
            fontSize = 13.sp
        )

        // Error Banner
        AnimatedVisibility(
            visible = uiState.errorMessage != null,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // AnimatedVisibility only fades. The let smart-casts the message to a non-null String
            // for the banner and emits nothing once the message becomes null.
            uiState.errorMessage?.let { err ->
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 14.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = AlertStrict.copy(alpha = 0.15f),
                    border = BorderStroke(1.dp, AlertStrict.copy(alpha = 0.4f))
                ) {
                    Row(
                        modifier = Modifier.padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // The weight gives the icon and message all the width left over after the
                        // trailing button, so a long message wraps onto its second allowed line
                        // instead of pushing the button out of the row.
                        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                imageVector = Icons.Default.Warning,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = AlertStrict
                            )
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(text = err, color = AlertStrict, fontSize = 12.sp, maxLines = 2)
                        }
                        // The Upgrade action appears only when the message text contains
                        // "Upgrade to Pro", so rewording those messages in the view model removes
                        // the route to the paywall. Such messages also get no close
                        // button, so they stay until the state clears them.
                        if (err.contains("Upgrade to Pro")) {
                            Spacer(modifier = Modifier.width(8.dp))
                            TextButton(
                                onClick = onNavigateToPaywall,
                                contentPadding = PaddingValues(0.dp)
                            ) {
                                Text("Upgrade", color = CyanAccent, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            }
                        } else {
                            // Clearing goes through onClearError; the banner hides only after the
                            // view model sets errorMessage to null.
                            IconButton(onClick = onClearError, modifier = Modifier.size(16.dp)) {
                                Icon(Icons.Default.Close, contentDescription = null, tint = AlertStrict)
                            }
                        }
                    }
                }
            }
        }

        // The name field below is controlled: each keystroke goes straight to onSessionNameChange
        // and the field displays uiState.sessionName, so any text the view model does not store
        // back never appears.
        Spacer(modifier = Modifier.height(20.dp))

        // Session Name Input
        OutlinedTextField(
            value = uiState.sessionName,
            onValueChange = onSessionNameChange,
            label = { Text("Focus Session Name") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = TextPrimary,
                unfocusedTextColor = TextPrimary,
                focusedContainerColor = DeepSurface,
                unfocusedContainerColor = DeepSurface,
                focusedBorderColor = CyanAccent,
                unfocusedBorderColor = SubtleBorder
            )
        )

        Spacer(modifier = Modifier.height(24.dp))

        // Custom Profiles
        if (uiState.profiles.isNotEmpty()) {
            // When there are no profiles, the whole block is skipped, header and trailing spacer
            // included.
            SectionHeader(title = "Focus Profiles")
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(uiState.profiles.size) { index ->
                    val profile = uiState.profiles[index]
                    // A profile counts as selected when the current form matches it on all three
                    // settings, not because its chip was tapped. Editing any one of those settings
                    // afterwards removes the highlight, and profiles with identical settings
                    // highlight together. Example: a 50-minute profile that is not strict by
                    // default and blocks [a, b, a] matches a form at 50 minutes in a non-strict
                    // mode with blocked set {a, b}. The profile's list goes through toSet, so the
                    // repeated entry does not matter. The mode test compares strictness only, so
                    // any non-strict mode matches a non-strict profile.
                    val isSelected = uiState.selectedDurationMinutes == profile.defaultDurationMinutes &&
                            (uiState.selectedMode == SessionMode.STRICT) == profile.isStrictModeDefault &&
                            uiState.selectedBlockedPackageNames == profile.blockedPackageNames.toSet()

                    // A tap hands the whole profile to onProfileSelect. What that changes is left
                    // to the view model, and the highlight then follows from the comparison above.
                    Surface(
                        modifier = Modifier.clickable { onProfileSelect(profile) },
                        shape = RoundedCornerShape(20.dp),
                        color = if (isSelected) CyanAccent.copy(alpha = 0.15f) else DeepSurface,
                        border = BorderStroke(1.dp, if (isSelected) CyanAccent else SubtleBorder)
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // iconName is drawn as plain text, so whatever characters it holds are
                            // shown directly rather than looked up as an icon resource.
                            Text(text = profile.iconName, fontSize = 16.sp)
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(
                                text = profile.name,
                                color = if (isSelected) CyanAccent else TextSecondary,
                                fontSize = 12.sp,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                            )
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(24.dp))
        }

        // Mode Selector
        SectionHeader(title = "Discipline Mode")
        // Mode changes go straight to onModeChange. The policy banner, duration presets, stepper
        // cap, hints and start label below all branch on selectedMode, so they switch together on
        // the next state emission.
        ModeSelector(
            currentMode = uiState.selectedMode,
            onModeSelected = onModeChange
        )

        // Strict Mode tier policy banner
        if (uiState.selectedMode == SessionMode.STRICT) {
            // This banner appears only in STRICT mode and has no click handler. Its border, icon,
            // colour and wording all switch on isPro.
            Spacer(modifier = Modifier.height(8.dp))
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = DeepSurface,
                border = BorderStroke(1.dp, if (uiState.isPro) CyanAccent.copy(alpha = 0.3f) else SubtleBorder)
            ) {
                Row(
                    modifier = Modifier.padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = if (uiState.isPro) Icons.Default.Star else Icons.Default.Lock,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = if (uiState.isPro) CyanAccent else AlertStrict
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // The 120-minute free-tier figure in this text matches the cap that the
                    // stepper further down applies to non-Pro strict sessions.
                    Text(
                        text = if (uiState.isPro) {
                            "Strict Mode: Anti-uninstall protection active. Unlimited duration & apps (Pro unlocked)."
                        } else {
                            "Strict Mode Free tier: Max 2 hours (120 min) & max 3 shielded apps."
                        },
                        color = if (uiState.isPro) TextSecondary else AlertStrict,
                        fontSize = 12.sp
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(24.dp))

        // Duration Picker
        val freeTierHint = if (uiState.selectedMode == SessionMode.STRICT && !uiState.isPro) "Free: Max 2h" else null
        // Outside free-tier strict mode the hint is null, and SectionHeader is given no hint.
        SectionHeader(title = "Duration", hint = freeTierHint)

        // Presets depend on both mode and tier. Pro strict offers 30 to 360 minutes, free strict
        // stops at 120 to match the stepper cap, and any other mode offers 25, 50 and 90.
        val durations = if (uiState.selectedMode == SessionMode.STRICT) {
            if (uiState.isPro) listOf(30, 60, 120, 180, 360) else listOf(15, 30, 60, 90, 120)
        } else {
            listOf(25, 50, 90)
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            for (mins in durations) {
                // Selection is an exact match on minutes, so a stepper value that falls between
                // presets, such as 35, highlights no preset.
                val isSelected = uiState.selectedDurationMinutes == mins
                // Values under an hour stay in minutes; longer ones split into hours and leftover
                // minutes. For example, 25 gives "25m", 90 gives "1h 30m", and 120 gives "2h"
                // because the remainder is zero.
                val label = if (mins >= 60) {
                    val hrs = mins / 60
                    val m = mins % 60
                    if (m == 0) "${hrs}h" else "${hrs}h ${m}m"
                } else {
                    "${mins}m"
                }

                // weight(1f) splits the row into equal cells, so five presets get narrower cells
                // than three; the row does not scroll.
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .clickable { onDurationChange(mins) },
                    shape = RoundedCornerShape(12.dp),
                    color = if (isSelected) ElevatedSurface else DeepSurface,
                    border = BorderStroke(1.dp, if (isSelected) CyanAccent else SubtleBorder)
                ) {
                    Column(
                        modifier = Modifier.padding(vertical = 12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = label,
                            color = if (isSelected) CyanAccent else TextPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(10.dp))

        // Stepping duration control
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = DeepSurface,
            border = BorderStroke(1.dp, SubtleBorder)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Custom Duration", color = TextSecondary, fontSize = 14.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Decrease fires only while the value is above 5, so from any multiple of five
                    // the floor is 5: 10 becomes 5, and a tap at 5 is ignored.
                    IconButton(
                        onClick = {
                            if (uiState.selectedDurationMinutes > 5) onDurationChange(uiState.selectedDurationMinutes - 5)
                        }
                    ) { Icon(Icons.Default.Remove, contentDescription = null, tint = TextPrimary) }

                    Text(
                        text = "${uiState.selectedDurationMinutes} min",
                        color = TextPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 8.dp)
                    )

                    // The cap is chosen at tap time: 120 for free-tier strict, 720 otherwise. The
                    // comparison comes before adding, so 115 steps to 120 and a further tap at 120
                    // does nothing. A value already above the cap is not lowered here; it just
                    // cannot grow.
                    IconButton(
                        onClick = {
                            val maxMins = if (uiState.selectedMode == SessionMode.STRICT && !uiState.isPro) 120 else 720
                            if (uiState.selectedDurationMinutes < maxMins) onDurationChange(uiState.selectedDurationMinutes + 5)
                        }
                    ) { Icon(Icons.Default.Add, contentDescription = null, tint = TextPrimary) }
                }
            }
        }

        Spacer(modifier = Modifier.height(24.dp))

        // Shielded Applications Picker
        val selectedApps = uiState.selectedBlockedPackageNames
        // Chips come only from installedApps entries whose package is selected. A selected package
        // missing from installedApps still counts toward the header total but gets no chip, and
        // chip order follows installedApps rather than the order of selection.
        val blockedAppsInfo = uiState.installedApps.filter { it.packageName in selectedApps }

        // The tier text is display only; this screen does not compare the selection count against
        // it.
        val tierMaxHint = if (uiState.isPro) "Unlimited" else "Max 3 (Free)"
        SectionHeader(
            title = "Shielded Applications",
            hint = "${selectedApps.size} selected • $tierMaxHint"
        )

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = DeepSurface,
            border = BorderStroke(1.dp, SubtleBorder)
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                // If no selected package matches an installed app, the placeholder row replaces
                // the chips, even when the header count is above zero.
                if (blockedAppsInfo.isNotEmpty()) {
                    Text(
                        text = "Apps to be blocked during this session:",
                        color = TextSecondary,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(bottom = 10.dp)
                    )

                    // Flow Wrap for App Info
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Each chip's remove action passes the package name, not the displayed app
                        // name, to onRemoveApp.
                        blockedAppsInfo.forEach { app ->
                            SelectedAppChip(
                                appName = app.appName,
                                onRemove = { onRemoveApp(app.packageName) }
                            )
                        }
                    }
                } else {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Apps, contentDescription = null, modifier = Modifier.size(24.dp), tint = TextMuted)
                        Spacer(modifier = Modifier.width(10.dp))
                        Text(
                            text = "No apps shielded yet. Tap below or search to select apps.",
                            color = TextMuted,
                            fontSize = 13.sp
                        )
                    }
                }

                Spacer(modifier = Modifier.height(14.dp))

                // Quick add suggestions: the first six installed apps not yet shielded
                val popularApps = uiState.installedApps.filter { it.packageName !in selectedApps }.take(6)
                // The label, chips and bottom spacer all vanish together when every installed app
                // is already selected or installedApps is empty.
                if (popularApps.isNotEmpty()) {
                    Text(
                        text = "Quick add suggestions:",
                        color = TextMuted,
                        fontSize = 11.sp,
                        modifier = Modifier.padding(bottom = 6.dp)
                    )
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(popularApps.size) { idx ->
                            val app = popularApps[idx]
                            // Quick add always passes true as the Boolean to onToggleApp. Once the
                            // package shows up in selectedBlockedPackageNames, the filter above
                            // drops it and the next unselected installed app fills the sixth slot.
                            QuickAddAppChip(
                                app = app,
                                onClick = { onToggleApp(app.packageName, true) }
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                }

                // Launch App Picker navigation
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onNavigateToApps() },
                    shape = RoundedCornerShape(12.dp),
                    color = ElevatedSurface,
                    border = BorderStroke(1.dp, SubtleBorder)
                ) {
                    // The surrounding surface is the click target, and it only calls
                    // onNavigateToApps; choosing apps from the full list happens on that other
                    // route.
                    Row(
                        modifier = Modifier.padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Icon(Icons.Default.Search, contentDescription = null, tint = CyanAccent, modifier = Modifier.size(16.dp))
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Browse All Installed Apps", color = CyanAccent, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(32.dp))

        // Starting Call-To-Action
        val buttonTitle = if (uiState.selectedMode == SessionMode.STRICT) "LOCK IN & START STRICT FOCUS" else "START FOCUS SESSION"
        // The label reads differently for STRICT mode. The button calls onStartSession with no
        // checks of its own; the device-admin prompt and the error banner appear only if the view
        // model sets their fields in uiState.
        AegisPrimaryButton(
            text = buttonTitle,
            onClick = onStartSession
        )

        Spacer(modifier = Modifier.height(36.dp))
    }
}

/**
 * Removable chip for one selected app, with the first letter of its name in a filled circle in
 * place of an app icon. An empty name leaves the circle blank, because take(1) then returns an
 * empty string.
 */
@Composable
private fun SelectedAppChip(appName: String, onRemove: () -> Unit) {
    Surface(
        shape = RoundedCornerShape(20.dp),
        color = CyanAccent.copy(alpha = 0.12f),
        border = BorderStroke(1.dp, CyanAccent.copy(alpha = 0.4f))
    ) {
        Row(
            modifier = Modifier.padding(start = 10.dp, top = 6.dp, end = 6.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Fallback icon
            Box(
                modifier = Modifier
                    .size(20.dp)
                    .clip(CircleShape)
                    .background(CyanAccent),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = appName.take(1).uppercase(),
                    color = ObsidianBg,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(modifier = Modifier.width(6.dp))
            // One line with an ellipsis keeps a long name from stretching the chip across several
            // lines inside the FlowRow.
            Text(text = appName, color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(modifier = Modifier.width(4.dp))
            IconButton(
                onClick = onRemove,
                modifier = Modifier.size(20.dp)
            ) {
                // The content description includes the app name so screen readers can tell each
                // chip's remove button apart.
                Icon(Icons.Default.Close, contentDescription = "Remove $appName", modifier = Modifier.size(12.dp), tint = TextMuted)
            }
        }
    }
}

/**
 * Tappable suggestion chip. The whole surface is the click target, and the trailing plus icon has
 * no click handler of its own.
 */
@Composable
private fun QuickAddAppChip(app: AppInfo, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.clickable { onClick() },
        shape = RoundedCornerShape(16.dp),
        color = ElevatedSurface,
        border = BorderStroke(1.dp, SubtleBorder)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(18.dp)
                    .clip(CircleShape)
                    .background(TextMuted.copy(alpha = 0.3f)),
                contentAlignment = Alignment.Center
            ) {
                // Uses the same first-letter initial as the selected chip but on a muted circle,
                // so suggestions look different from apps already chosen.
                Text(text = app.appName.take(1).uppercase(), color = TextPrimary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.width(6.dp))
            Text(text = app.appName, color = TextSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(modifier = Modifier.width(4.dp))
            Icon(Icons.Default.Add, contentDescription = "Add", tint = CyanAccent, modifier = Modifier.size(14.dp))
        }
    }
}

/**
 * Countdown view shown while a session exists. It reads the session for name, mode, planned
 * duration and blocked count, and takes the remaining time as a separate parameter so the clock
 * can tick without a new session object.
 */
@Composable
private fun ActiveFocusScreen(
    session: FocusSession,
    remainingMillis: Long,
    onCancel: () -> Unit,
    onEmergency: () -> Unit
) {
    // Strictness decides both the badge text and which exit action is offered at the bottom.
    val isStrict = session.mode == SessionMode.STRICT

    // SpaceBetween pushes the session details to the top and the exit action to the bottom of the
    // full-height column.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ObsidianBg)
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(24.dp))
            ModeBadge(isStrict, if (isStrict) "STRICT MODE ACTIVE" else "FOCUS SESSION ACTIVE")

            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = session.name,
                color = TextPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )

            // The large clock below is built from remainingMillis by TimeUtils. The line under it
            // shows the planned durationMinutes, which stays fixed while time runs down.
            Spacer(modifier = Modifier.height(36.dp))
            // Countdown Clock Display
            Text(
                text = TimeUtils.formatRemainingMillis(remainingMillis),
                color = TextPrimary,
                fontSize = 64.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = (-1).sp
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "${session.durationMinutes} minute focus commitment",
                color = TextSecondary,
                fontSize = 14.sp
            )

            // The shielded-apps card is left out when the session blocks nothing. Its count comes
            // from the session's own package list, not the form's selection.
            Spacer(modifier = Modifier.height(36.dp))
            // Shielded App statistics
            if (session.blockedPackageNames.isNotEmpty()) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    color = DeepSurface,
                    border = BorderStroke(1.dp, SubtleBorder)
                ) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        Text(
                            text = "${session.blockedPackageNames.size} Applications Shielded",
                            color = TextPrimary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(
                            text = "Distracting app access is blocked and monitored.",
                            color = TextSecondary,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }

        // Session Actions (Emergency or Cancel)
        Column(
            modifier = Modifier.fillMaxWidth(), 
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Strict sessions offer only the emergency action, which calls showEmergencyDialog
            // instead of ending the session directly. Other modes get a direct cancel through
            // onCancel with no confirmation step.
            if (isStrict) {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onEmergency() },
                    shape = RoundedCornerShape(12.dp),
                    color = AlertStrict.copy(alpha = 0.1f),
                    border = BorderStroke(1.dp, AlertStrict.copy(alpha = 0.3f))
                ) {
                    Row(
                        modifier = Modifier.padding(14.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Default.Warning, contentDescription = null, tint = AlertStrict, modifier = Modifier.size(18.dp))
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Exit Early (Breaks Streak)", color = AlertStrict, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
            } else {
                TextButton(
                    onClick = onCancel, 
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Cancel Focus Session", color = TextSecondary)
                }
            }
            
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

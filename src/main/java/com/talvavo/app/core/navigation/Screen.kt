/*
 * Defines the app's destinations as singleton subclasses of a sealed class. Each one carries a
 * route string, a display title, a filled icon for the selected state and an outlined icon for the
 * unselected state. BottomNavScreens takes five of the eight destinations as an ordered list and
 * leaves out Onboarding, Auth and Paywall.
 */
package com.talvavo.app.core.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.outlined.Apps as OutlinedApps
import androidx.compose.material.icons.outlined.BarChart as OutlinedBarChart
import androidx.compose.material.icons.outlined.HourglassTop as OutlinedHourglassTop
import androidx.compose.material.icons.outlined.Security as OutlinedSecurity
import androidx.compose.material.icons.outlined.Settings as OutlinedSettings
import androidx.compose.material.icons.outlined.Shield as OutlinedShield
import androidx.compose.ui.graphics.vector.ImageVector

// App navigation destinations
sealed class Screen(val route: String, val title: String, val selectedIcon: ImageVector, val unselectedIcon: ImageVector) {
    /**
     * Routes are plain lowercase strings and are distinct across all eight destinations. The
     * filled and outlined icons share a name and are told apart by import aliases.
     */
    data object Home : Screen("home", "Home", Icons.Filled.Shield, Icons.Outlined.OutlinedShield)
    data object Focus : Screen("focus", "Focus", Icons.Filled.HourglassTop, Icons.Outlined.OutlinedHourglassTop)
    data object Apps : Screen("apps", "Apps", Icons.Filled.Apps, Icons.Outlined.OutlinedApps)
    data object Stats : Screen("stats", "Stats", Icons.Filled.BarChart, Icons.Outlined.OutlinedBarChart)
    data object Settings : Screen("settings", "Settings", Icons.Filled.Settings, Icons.Outlined.OutlinedSettings)

    // Non-bottom-nav destinations
    data object Onboarding : Screen("onboarding", "Onboarding", Icons.Filled.Security, Icons.Outlined.OutlinedSecurity)
    object Auth : Screen("auth", "Account", Icons.Filled.Security, Icons.Outlined.OutlinedSecurity)
    object Paywall : Screen("paywall", "Paywall", Icons.Filled.Security, Icons.Outlined.OutlinedSecurity)
}

/**
 * To put a destination in the bottom bar, it must exist both as a Screen subclass and in this
 * list.
 */
val BottomNavScreens = listOf(
    Screen.Home,
    Screen.Focus,
    Screen.Apps,
    Screen.Stats,
    Screen.Settings
)

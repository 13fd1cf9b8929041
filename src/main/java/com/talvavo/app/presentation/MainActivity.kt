/*
 * Hosts the whole app UI. onCreate builds every screen's view model from the shared dependency
 * container, makes sure the two background workers are scheduled, and picks onboarding or home as
 * the first screen. It then sets up a Compose scaffold whose bottom bar and navigation host switch
 * between screens. The view models are created once for the activity and handed to each screen, so
 * a screen's state survives leaving and returning to its destination. Tab switches go through one
 * helper that keeps Home at the root, while onboarding and the paywall sit outside the tabs and
 * hide the bottom bar.
 */
package com.talvavo.app.presentation

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.talvavo.app.core.di.ServiceLocator
import com.talvavo.app.core.navigation.BottomNavScreens
import com.talvavo.app.core.navigation.Screen
import com.talvavo.app.core.theme.CyanAccent
import com.talvavo.app.core.theme.DeepSurface
import com.talvavo.app.core.theme.ElevatedSurface
import com.talvavo.app.core.theme.ObsidianBg
import com.talvavo.app.core.theme.TalvaVoTheme
import com.talvavo.app.core.theme.TextMuted
import com.talvavo.app.presentation.apps.AppsScreen
import com.talvavo.app.presentation.apps.AppsViewModel
import com.talvavo.app.presentation.focus.FocusScreen
import com.talvavo.app.presentation.focus.FocusViewModel
import com.talvavo.app.presentation.home.HomeScreen
import com.talvavo.app.presentation.home.HomeViewModel
import com.talvavo.app.presentation.onboarding.OnboardingScreen
import com.talvavo.app.presentation.onboarding.OnboardingViewModel
import com.talvavo.app.presentation.paywall.PaywallScreen
import com.talvavo.app.presentation.paywall.PaywallViewModel
import com.talvavo.app.presentation.settings.SettingsScreen
import com.talvavo.app.presentation.settings.SettingsViewModel
import com.talvavo.app.presentation.stats.StatsScreen
import com.talvavo.app.presentation.stats.StatsViewModel
import com.talvavo.app.service.worker.DailyUsageSnapshotWorker
import com.talvavo.app.service.worker.ScheduleCheckWorker
import java.util.concurrent.TimeUnit

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every view-model dependency below comes from this one container.
        val container = ServiceLocator.getContainer(this)

        // Each initializer is registered under its view model's class. The provider runs it only
        // the first time that class is requested and returns the retained instance afterwards,
        // including after a configuration change.
        val factory = viewModelFactory {
            initializer {
                HomeViewModel(
                    container.focusSessionManager,
                    container.usageStatsRepository,
                    container.disciplineScoreCalculator,
                    container.xpManager,
                    container.entitlementManager
                )
            }
            initializer {
                FocusViewModel(
                    container.focusSessionManager,
                    container.profileRepository,
                    container.appDiscoveryRepository,
                    container.settingsRepository,
                    container.entitlementManager
                )
            }
            initializer {
                AppsViewModel(container.appDiscoveryRepository, container.focusSessionManager, container.entitlementManager)
            }
            initializer {
                StatsViewModel(container.getUsageAnalyticsUseCase, container.disciplineScoreCalculator, container.xpManager)
            }
            initializer {
                SettingsViewModel(container.settingsRepository, container.scheduleRepository, container.supabaseAuthService)
            }
            initializer { OnboardingViewModel(container.settingsRepository) }
            initializer { PaywallViewModel(container.entitlementManager, container.storeBillingManager) }
        }
        // Scoped to the activity, not to navigation entries, so each screen gets the same instance
        // however often it is navigated to.
        val provider = ViewModelProvider(this, factory)
        // All seven are requested here, so every view model exists from the first onCreate, even
        // for screens not yet opened.
        val homeViewModel = provider[HomeViewModel::class.java]
        val focusViewModel = provider[FocusViewModel::class.java]
        val appsViewModel = provider[AppsViewModel::class.java]
        val statsViewModel = provider[StatsViewModel::class.java]
        val settingsViewModel = provider[SettingsViewModel::class.java]
        val onboardingViewModel = provider[OnboardingViewModel::class.java]
        val paywallViewModel = provider[PaywallViewModel::class.java]

        val workManager = WorkManager.getInstance(this)
        // onCreate runs on every launch and rotation, and KEEP leaves already-enqueued work of the
        // same name untouched, so the period is not restarted each time. 15 minutes is the
        // shortest period WorkManager allows.
        workManager.enqueueUniquePeriodicWork(
            "schedule_check",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<ScheduleCheckWorker>(15, TimeUnit.MINUTES).build()
        )
        // Same KEEP rule under its own unique name, repeating once a day.
        workManager.enqueueUniquePeriodicWork(
            "daily_usage_snapshot",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<DailyUsageSnapshotWorker>(1, TimeUnit.DAYS).build()
        )

        // Read once per onCreate; finishing onboarding later moves on through navigation, not by
        // changing this value.
        val startDestination = if (container.settingsRepository.isOnboardingCompleted()) {
            Screen.Home.route
        } else {
            Screen.Onboarding.route
        }

        setContent {
            TalvaVoTheme {
                val navController = rememberNavController()
                // Observed as state, so the bottom bar recomposes after every navigation and the
                // highlighted tab follows the current route.
                val backStackEntry by navController.currentBackStackEntryAsState()
                val currentRoute = backStackEntry?.destination?.route
                // Every bottom-bar tab keeps Home at the root of the back stack.
                val navigateToTab: (String) -> Unit = { route ->
                    navController.navigate(route) {
                        // Trace: going Home, then Focus, then Apps leaves the stack as Home, Apps,
                        // so back from any tab goes to Home. saveState stores the popped tab's
                        // state for later.
                        popUpTo(Screen.Home.route) { saveState = true }
                        // Tapping the tab already shown does not push a second copy of it.
                        launchSingleTop = true
                        // Returning to a tab brings back the state saved when it was popped.
                        restoreState = true
                    }
                }

                // containerColor fills behind both the bar and the content. The innerPadding
                // applied to NavHost keeps screens clear of the bottom bar.
                Scaffold(
                    containerColor = ObsidianBg,
                    bottomBar = {
                        if (currentRoute != Screen.Onboarding.route && currentRoute != Screen.Paywall.route) {
                            // Reached only when the route is neither onboarding nor paywall,
                            // compared as exact route strings; on those two routes the bar is left
                            // out entirely.
                            NavigationBar(containerColor = DeepSurface) {
                                BottomNavScreens.forEach { screen ->
                                    val selected = currentRoute == screen.route
                                    // A tab counts as selected only when its route equals the
                                    // current route exactly, and the icon switches between
                                    // selectedIcon and unselectedIcon on that.
                                    NavigationBarItem(
                                        selected = selected,
                                        onClick = { navigateToTab(screen.route) },
                                        icon = {
                                            Icon(
                                                imageVector = if (selected) screen.selectedIcon else screen.unselectedIcon,
                                                contentDescription = null
                                            )
                                        },
                                        label = { Text(screen.title) },
                                        colors = NavigationBarItemDefaults.colors(
                                            selectedIconColor = CyanAccent,
                                            selectedTextColor = CyanAccent,
                                            indicatorColor = ElevatedSurface,
                                            unselectedIconColor = TextMuted,
                                            unselectedTextColor = TextMuted
                                        )
                                    )
                                }
                            }
                        }
                    }
                ) { innerPadding ->
                    NavHost(
                        navController = navController,
                        startDestination = startDestination,
                        modifier = Modifier.padding(innerPadding)
                    ) {
                        composable(Screen.Onboarding.route) {
                            OnboardingScreen(
                                viewModel = onboardingViewModel,
                                onFinished = {
                                    navController.navigate(Screen.Home.route) {
                                        // Removes onboarding from the back stack, so back from
                                        // Home does not return to onboarding.
                                        popUpTo(Screen.Onboarding.route) { inclusive = true }
                                    }
                                }
                            )
                        }
                        composable(Screen.Home.route) {
                            HomeScreen(
                                viewModel = homeViewModel,
                                onNavigateToFocus = { navigateToTab(Screen.Focus.route) }
                            )
                        }
                        // Apps opens as a tab, with Home kept as the root. The paywall is instead
                        // pushed on top of Focus, so its onDismiss pop returns to Focus.
                        composable(Screen.Focus.route) {
                            FocusScreen(
                                viewModel = focusViewModel,
                                onNavigateToApps = { navigateToTab(Screen.Apps.route) },
                                onNavigateToPaywall = { navController.navigate(Screen.Paywall.route) }
                            )
                        }
                        // Apps and Stats take only their view model and navigate nowhere from
                        // here.
                        composable(Screen.Apps.route) {
                            AppsScreen(viewModel = appsViewModel)
                        }
                        composable(Screen.Stats.route) {
                            StatsScreen(viewModel = statsViewModel)
                        }
                        // The effect starts each time Settings enters composition, and onDispose
                        // runs as it leaves, for example when switching to another tab.
                        composable(Screen.Settings.route) {
                            // Focus's setup form takes the defaults changed here once Settings is left.
                            DisposableEffect(Unit) { onDispose { focusViewModel.loadInitialData() } }
                            SettingsScreen(viewModel = settingsViewModel)
                        }
                        composable(Screen.Paywall.route) {
                            PaywallScreen(
                                viewModel = paywallViewModel,
                                onDismiss = { navController.popBackStack() }
                            )
                        }
                    }
                }
            }
        }
    }
}

/*
 * Drives the app blocklist screen through MainActivity. It checks search and category filters, how
 * the launcher app list replaces the sample list, the free plan's limit of three blocked apps, and
 * the lock during a strict session. Rules run in order: fresh state, then onboarding plus any
 * per-test setup, then the activity launch. Assertions check both the visible text and the blocked
 * set stored in the repository.
 */
package com.talvavo.app

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talvavo.app.core.di.AppContainer
import com.talvavo.app.core.di.ServiceLocator
import com.talvavo.app.domain.model.SessionMode
import com.talvavo.app.presentation.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Fetches the container through the application context on each call. The rules and tests share
 * this one way of reaching it.
 */
fun app(): AppContainer = ServiceLocator.getContainer(ApplicationProvider.getApplicationContext())

/** Onboarding done, then setup (given the test method's name), before MainActivity starts. */
class Onboarded(private val setup: AppContainer.(String) -> Unit = {}) : TestRule {
    override fun apply(base: Statement, d: Description) = object : Statement() {
        override fun evaluate() {
            // Marking onboarding done before base.evaluate means MainActivity opens past
            // onboarding.
            app().settingsRepository.setOnboardingCompleted(true)
            app().setup(d.methodName)
            base.evaluate()
        }
    }
}

/**
 * Polls for up to 5000 ms until at least one node has the text. gone polls until none has it.
 */
fun ComposeTestRule.see(text: String) = waitUntil(5000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
fun ComposeTestRule.gone(text: String) = waitUntil(5000) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1400dp") // the whole list on screen
class AppsScreenTest {
    @get:Rule(order = 0) val fresh = FreshAppRule()
    /**
     * Only tests whose names begin with "launcher" get the two installed launcher apps.
     */
    @get:Rule(order = 1) val onboarded = Onboarded { if (it.startsWith("launcher")) installLauncherApps() }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Registers each package as a MAIN/LAUNCHER activity on Robolectric's shadow package manager.
     * nonLocalizedLabel supplies the name shown in the list.
     */
    private fun installLauncherApps() = listOf("com.spotify.music" to "Spotify", "com.example.notes" to "Notes").forEach { (pkg, label) ->
        shadowOf(ApplicationProvider.getApplicationContext<Application>().packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply {
                nonLocalizedLabel = label
                activityInfo = ActivityInfo().apply { packageName = pkg; name = "Main"; applicationInfo = ApplicationInfo() }
            })
    }

    /**
     * Reads the stored blocked packages straight from the repository, so a check does not depend
     * on what the screen shows.
     */
    private fun blocked() = runBlocking { app().appDiscoveryRepository.getBlockedPackageNames().toSet() }
    /**
     * Clicks the first match, since the same text can appear on more than one node.
     */
    private fun click(text: String) = compose.onAllNodesWithText(text).onFirst().performClick()
    private fun openApps() { click("Apps"); compose.see("App Blocklist") }
    /**
     * The exact message expected when a block would go over the free plan's limit.
     */
    private val limitError = "Free plan allows blocking up to 3 apps. Upgrade to Pro for unlimited apps."

    @Test
    fun listsSampleAppsAndFiltersThemBySearchAndCategory() {
        openApps(); compose.see("Slack")
        compose.onNodeWithText("Search apps").performTextInput("REDD")
        compose.see("Reddit"); compose.gone("YouTube")
        // A search of spaces only brings back the whole list.
        compose.onNodeWithText("Search apps").performTextReplacement("   ")
        compose.see("YouTube"); compose.see("Instagram")
        // A second click on the same category chip removes the filter again.
        click("Entertainment")
        compose.gone("Instagram"); compose.see("Netflix")
        click("Entertainment")
        compose.see("Instagram")
    }

    @Test
    fun launcherAppsReplaceTheSampleListAndAreCategorisedByPackage() {
        // With launcher apps present, only they are listed. Packages outside the sample set still
        // get a category.
        openApps(); compose.see("Notes"); compose.see("Spotify"); compose.gone("YouTube")
        click("Entertainment")
        compose.gone("Notes"); compose.see("Spotify")
    }

    @Test
    fun aFourthBlockIsRefusedOnTheFreePlanUntilOneIsUnblocked() {
        openApps()
        listOf("YouTube", "Instagram", "X (Twitter)").forEach(::click)
        compose.see("3 of 3 apps blocked (Free plan)")
        // The fourth block is refused, and the assertion confirms the stored set still holds only
        // the first three.
        click("TikTok"); compose.see(limitError)
        assertEquals(setOf("com.google.android.youtube", "com.instagram.android", "com.twitter.android"), blocked())
        // Unblocking one app frees a slot, so the same click on the fourth app now succeeds.
        click("Instagram"); compose.see("2 of 3 apps blocked (Free plan)")
        click("TikTok"); compose.see("3 of 3 apps blocked (Free plan)")
        assertEquals(true, "com.zhiliaoapp.musically" in blocked())
    }

    @Test
    fun selectAllCountsBlockedAppsAgainstTheLimitAndDeselectAllOnlyTouchesTheFilter() {
        openApps()
        // Select All acts only on the filtered category: two apps, so 2 of 3.
        click("Entertainment"); click("Select All")
        compose.see("2 of 3 apps blocked (Free plan)")
        click("Entertainment")
        compose.onNodeWithText("Search apps").performTextInput("it") // X (Twitter), Reddit: 2 + 2 > 3
        compose.gone("Slack"); click("Select All")
        compose.see(limitError)
        // The refused Select All added nothing, not even one of the two apps, so the set is
        // unchanged.
        assertEquals(setOf("com.google.android.youtube", "com.netflix.mediaclient"), blocked())
        click("Reddit"); compose.see("3 of 3 apps blocked (Free plan)")
        compose.onNodeWithText("Search apps").performTextReplacement("")
        // Deselect All clears only the filtered entertainment apps and keeps the app blocked
        // outside the filter.
        click("Entertainment"); click("Deselect All")
        compose.see("1 of 3 apps blocked (Free plan)")
        assertEquals(setOf("com.reddit.frontpage"), blocked())
    }

    @Test
    fun aStrictSessionLocksTheBlocklist() {
        // The session starts from the test body, after MainActivity has been launched. The Apps
        // screen shows the lock when it is opened.
        runBlocking { app().focusSessionManager.startSession(mode = SessionMode.STRICT, blockedPackageNames = listOf("com.discord")) }
        openApps(); compose.see("Locked during strict session")
        listOf("Discord", "Select All", "Deselect All").forEach { compose.onNodeWithText(it).assertIsNotEnabled() }
    }
}

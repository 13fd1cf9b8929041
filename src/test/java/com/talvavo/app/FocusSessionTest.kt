/*
 * Drives MainActivity's Focus tab through Compose to check session setup, the countdown,
 * cancelling, free-plan strict limits, the device-admin prompt and the emergency-exit dialog, then
 * reads the stored rows to confirm each outcome. The rule order matters: FreshAppRule clears the
 * singletons, `returning` marks onboarding done and waits for the seeded profiles, and only then
 * does the activity start. `shows` looks for any node containing a text, `waitFor` polls for it
 * for up to five seconds, and `tap` scrolls a node into view before clicking it.
 */
package com.talvavo.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talvavo.app.core.di.ServiceLocator
import com.talvavo.app.presentation.MainActivity
import com.talvavo.app.presentation.focus.FocusViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// Taller than Robolectric's 320x470 dp default, which squeezes the running-session controls to zero size
// (at 360 dp wide the emergency dialog never idles under Robolectric).
@Config(qualifiers = "w320dp-h760dp")
@RunWith(AndroidJUnit4::class)
class FocusSessionTest {
    /**
     * A getter, so each read resolves the container built for this test.
     */
    private val app get() = ServiceLocator.getContainer(ApplicationProvider.getApplicationContext())
    /**
     * Snapshot of every stored session row.
     */
    private fun stored() = runBlocking { app.focusSessionDao.getAllSessions() }
    /**
     * Snapshot of every stored emergency-exit row.
     */
    private fun exits() = runBlocking { app.emergencyExitDao.getAllExitsFlow().first() }

    @get:Rule(order = 0) val fresh = FreshAppRule()
    // A returning user: onboarding done and profiles seeded before MainActivity starts (FocusViewModel reads them once).
    @get:Rule(order = 1) val returning = object : ExternalResource() {
        override fun before() = runBlocking {
            app.settingsRepository.setOnboardingCompleted(true)
            // Loops up to 250 times at 20 ms, about five seconds, while no profiles exist yet.
            repeat(250) { if (app.profileRepository.getAllProfiles().isEmpty()) Thread.sleep(20) }
        }
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(5000) { shows(text) }
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun normalSessionIsConfiguredStartedCountsDownAndCancels() {
        compose.onNodeWithText("Focus").performClick()
        // onNode needs exactly one match, so the session-name field must be the only text input on
        // the configure screen.
        compose.onNode(hasSetTextAction()).performTextReplacement("Reading")
        tap("50m")
        tap("START FOCUS SESSION")
        waitFor("FOCUS SESSION ACTIVE")
        // Accepts 50:00 or any 49:xx, since a second may tick by before the check.
        val clock = Regex("50:00|49:[0-5]\\d")
        // Reads the unmerged tree so the clock's own text node is visible, not one merged into its
        // parent.
        compose.waitUntil(5000) { compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().texts().any { clock.matches(it) } }
        assertTrue(shows("Reading") && shows("50 minute focus commitment"))
        compose.onNodeWithText("Cancel Focus Session").performClick()
        waitFor("Configure Session")
        val s = stored().single()
        assertEquals(listOf("Reading", 50, "NORMAL", "CANCELLED"), listOf(s.name, s.durationMinutes, s.mode, s.status))
    }

    @Test
    fun freeStrictSessionsOver120MinutesOrThreeAppsAreRefused() {
        compose.onNodeWithText("Focus").performClick()
        // This profile asks for more than the free plan's 120 minutes.
        tap("Sleep Calm") // strict, 480 min
        tap("LOCK IN & START STRICT FOCUS")
        waitFor("limited to 2 hours (120 min)")
        // Scrolls back up to the profile list before picking the next profile.
        compose.onNodeWithText("Focus Profiles").performScrollTo()
        // This profile fits the time limit but blocks more than three apps.
        tap("Deep Work") // strict, 50 min, 6 apps
        tap("LOCK IN & START STRICT FOCUS")
        waitFor("up to 3 apps")
        compose.waitForIdle()
        // Neither refused start wrote a session row.
        assertTrue(stored().isEmpty())
    }

    @Test
    fun strictSessionAsksForDeviceAdminThenCannotBeCancelledOrEmergencyExited() {
        compose.onNodeWithText("Focus").performClick()
        tap("Strict")
        tap("LOCK IN & START STRICT FOCUS")
        // The hardening prompt appears before any session is stored.
        waitFor("Strict Mode Hardening")
        assertTrue(stored().isEmpty())
        compose.onNodeWithText("Skip & Start Session").performClick()
        waitFor("STRICT MODE ACTIVE")
        // A running strict session offers no cancel control.
        compose.onNodeWithText("Cancel Focus Session").assertDoesNotExist()
        runBlocking {
            // The manager also refuses cancel and emergency exit when called directly.
            assertTrue(app.focusSessionManager.cancelSession().isFailure)
            assertTrue(app.focusSessionManager.triggerEmergencyExit("urgent").isFailure)
        }
        assertEquals("ACTIVE", stored().single().status)
        assertTrue(exits().isEmpty())
    }

    @Test
    fun emergencyExitOfNormalSessionWaitsForCooldownAndPhraseThenIsRecorded() {
        compose.onNodeWithText("Focus").performClick()
        tap("START FOCUS SESSION")
        waitFor("FOCUS SESSION ACTIVE")
        // The running normal session has no exit control on screen; the dialog is the view model's.
        compose.runOnUiThread { ViewModelProvider(compose.activity)[FocusViewModel::class.java].showEmergencyDialog() }
        waitFor("Emergency Exit Request")
        // The first text field is the confirmation phrase and the second is the reason.
        val (phrase, reason) = compose.onAllNodes(hasSetTextAction()).run { get(0) to get(1) }
        phrase.performTextReplacement("I choose to break focus")
        // Even with the right phrase, the button stays disabled and shows a countdown until five
        // seconds pass.
        compose.onNodeWithText("Wait (5s)").assertIsNotEnabled()
        // Advances Compose's own test clock past the cooldown.
        compose.mainClock.advanceTimeBy(5_000)
        phrase.performTextReplacement("I choose")
        // After the cooldown, an incomplete phrase still keeps Confirm disabled.
        compose.onNodeWithText("Confirm Exit").assertIsNotEnabled()
        phrase.performTextReplacement("I choose to break focus")
        reason.performTextReplacement("family call")
        compose.onNodeWithText("Confirm Exit").performClick()
        waitFor("Configure Session")
        val exit = exits().single()
        // The exit row points at the one stored session.
        assertEquals(stored().single().id, exit.sessionId)
        assertEquals("family call", exit.reasonNote)
        // Confirming marks the session EMERGENCY_EXITED and returns to the configure screen.
        assertEquals("EMERGENCY_EXITED", stored().single().status)
    }
}

/*
 * Checks the blocking path end to end under Robolectric. The tests cover a usage event or an
 * accessibility window change that leads to the intervention activity, restoring a stored session
 * when the accessibility service starts on its own, and the timer service's notification from
 * start to stop. Each test begins from a fresh app. The shared container is reached lazily through
 * the application context. waitFor drives the main looper so work posted to it can run.
 */
package com.talvavo.app

import android.app.*
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityEvent.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talvavo.app.core.di.ServiceLocator
import com.talvavo.app.domain.model.FocusSession
import com.talvavo.app.domain.model.SessionMode
import com.talvavo.app.domain.model.SessionStatus
import com.talvavo.app.presentation.blocker.BlockInterventionActivity
import com.talvavo.app.presentation.blocker.BlockInterventionActivity.Companion.EXTRA_BLOCKED_PACKAGE
import com.talvavo.app.presentation.blocker.BlockInterventionActivity.Companion.EXTRA_IS_STRICT
import com.talvavo.app.service.AegisAccessibilityService
import com.talvavo.app.service.AegisForegroundTimerService
import com.talvavo.app.service.AegisForegroundTimerService.Companion.ACTION_START_TIMER
import com.talvavo.app.service.AegisForegroundTimerService.Companion.ACTION_STOP_TIMER
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Jobs 8 and 9: a blocked app in the foreground opens the intervention screen; the timer service. */
@RunWith(AndroidJUnit4::class)
class BlockingTest {
    @get:Rule(order = 0) val fresh = FreshAppRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private val app by lazy { ApplicationProvider.getApplicationContext<Application>() }
    /**
     * Lazy, so the container is looked up only after FreshAppRule has run.
     */
    private val c by lazy { ServiceLocator.getContainer(app) }

    private fun <T> waitFor(what: () -> T?): T {
        // Idles the main looper and retries up to 250 times with 20 ms sleeps, about 5 s in all.
        // It returns the first non-null result.
        repeat(250) { shadowOf(Looper.getMainLooper()).idle(); what()?.let { return it }; Thread.sleep(20) }
        throw AssertionError("timed out")
    }

    /**
     * Runs after each test, so the monitor's fallback polling stops before the next test starts.
     */
    @After fun stopPolling() = c.foregroundAppMonitor.stopFallbackPolling()

    @Test
    fun usageEventOfBlockedAppOpensTheInterventionScreenAndCountsOnce() = runBlocking {
        val s = c.focusSessionManager.startSession("Evening Focus", 30, SessionMode.NORMAL, listOf(CHAT)).getOrThrow()
        // Records a resume of the blocked package at the current time on the shadow
        // UsageStatsManager. The test then waits for an activity to start.
        shadowOf(app.getSystemService(UsageStatsManager::class.java))
            .addEvent(CHAT, System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED)
        val intent = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(BlockInterventionActivity::class.java.name, intent.component?.className)
        // Exactly one intervention is counted for the session, not one per check.
        assertEquals(1, c.focusSessionDao.getSessionById(s.id)!!.totalInterventions)
        ActivityScenario.launch<BlockInterventionActivity>(intent).use {
            listOf("Chat is blocked", "Evening Focus", "FOCUS MODE").forEach { compose.onNodeWithText(it).assertExists() }
        }
    }

    @Test
    fun accessibilityWindowChangeOpensOnlyForABlockedAppAndOncePerSwitch() = runBlocking {
        val s = c.focusSessionManager.startSession("Study", 25, SessionMode.STRICT, listOf(CHAT, VIDEO)).getOrThrow()
        val service = Robolectric.setupService(AegisAccessibilityService::class.java)
        // Builds a bare AccessibilityEvent of the given type and passes it straight to the
        // service.
        fun send(type: Int, pkg: String) = service.onAccessibilityEvent(AccessibilityEvent(type).apply { packageName = pkg })
        send(TYPE_VIEW_CLICKED, VIDEO) // not a window change
        send(TYPE_WINDOW_STATE_CHANGED, "com.android.chrome") // not blocked
        send(TYPE_WINDOW_STATE_CHANGED, CHAT)
        // A second change to the same package right after the first one must not open the screen
        // again.
        send(TYPE_WINDOW_STATE_CHANGED, CHAT) // same switch, within 2 s
        val intent = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(CHAT, intent.getStringExtra(EXTRA_BLOCKED_PACKAGE))
        // EXTRA_IS_STRICT carries the mode name as a string, not a Boolean.
        assertEquals("STRICT", intent.getStringExtra(EXTRA_IS_STRICT))
        // About 300 ms more of idling gives any second launch time to appear before the check that
        // none happened.
        repeat(15) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(1, c.focusSessionDao.getSessionById(s.id)!!.totalInterventions)
    }

    @Test
    fun accessibilityServiceStartingAloneRestoresTheRunningSessionsBlocking() = runBlocking {
        val now = System.currentTimeMillis()
        // The session is written straight to the repository, not through the manager. Blocking can
        // then become active only through the restore run when the service is created.
        val id = c.focusSessionRepository.startSession(FocusSession(name = "Night", startEpochMs = now, endEpochMs = now + 600_000,
            durationMinutes = 10, mode = SessionMode.NORMAL, status = SessionStatus.ACTIVE, blockedPackageNames = listOf(CHAT)))
        val service = Robolectric.setupService(AegisAccessibilityService::class.java)
        // Waits until the restored session's package shows up in the active blocked set.
        waitFor { CHAT.takeIf { it in c.blockingRuleRepository.getActiveBlockedPackages().value } }
        service.onAccessibilityEvent(AccessibilityEvent(TYPE_WINDOW_STATE_CHANGED).apply { packageName = CHAT })
        assertEquals(BlockInterventionActivity::class.java.name, waitFor { shadowOf(app).nextStartedActivity }.component?.className)
        assertEquals(1, c.focusSessionDao.getSessionById(id)!!.totalInterventions)
    }

    @Test
    fun sessionRunsTheTimerServiceWithAnOngoingNotificationUntilItEnds() = runBlocking {
        val s = c.focusSessionManager.startSession("Reading", 40, SessionMode.NORMAL, listOf(CHAT)).getOrThrow()
        // Starting the session queued the timer service's start intent. It is taken from the
        // shadow app.
        val start = shadowOf(app).nextStartedService
        assertEquals(ACTION_START_TIMER, start.action)
        // Builds the service with that intent, creates it, then runs onStartCommand with startId
        // 1.
        val service = Robolectric.buildService(AegisForegroundTimerService::class.java, start).create().startCommand(0, 1)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val n = notifications.getNotification(AegisForegroundTimerService.NOTIFICATION_ID)
        // FLAG_ONGOING_EVENT comes from setOngoing(true).
        assertTrue(n.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals("Reading", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(s.endEpochMs, n.`when`)

        c.focusSessionManager.cancelSession().getOrThrow()
        // Reads started services until none are left, so the last one is the intent sent by the
        // cancel.
        val stop: Intent = generateSequence { shadowOf(app).nextStartedService }.last()
        assertEquals(ACTION_STOP_TIMER, stop.action)
        // The stop command has startId 2, the newest, so stopSelf(2) stops the service.
        service.withIntent(stop).startCommand(0, 2)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    private companion object {
        const val CHAT = "com.example.chat"
        const val VIDEO = "com.example.video"
    }
}

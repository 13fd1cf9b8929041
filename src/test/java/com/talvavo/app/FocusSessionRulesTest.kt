/*
 * Checks FocusSessionManager's restore and end-of-session rules against the real container. A
 * running session survives a container rebuild, and sessions past their end are completed both by
 * the running ticker and by restoreActiveSession, each paying XP. `app` is a getter, so every read
 * asks ServiceLocator again and picks up a rebuilt container. `until` polls for up to about five
 * seconds, idling the main looper between checks so main-thread work can run.
 */
package com.talvavo.app

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talvavo.app.core.di.ServiceLocator
import com.talvavo.app.domain.model.FocusSession
import com.talvavo.app.domain.model.SessionMode
import com.talvavo.app.domain.model.SessionStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class FocusSessionRulesTest {
    @get:Rule val fresh = FreshAppRule()
    private val ctx = ApplicationProvider.getApplicationContext<Application>()
    private val app get() = ServiceLocator.getContainer(ctx)
    /**
     * Statuses in the order the DAO returns all sessions.
     */
    private fun statuses() = runBlocking { app.focusSessionDao.getAllSessions() }.map { it.status }

    private fun until(condition: () -> Boolean) {
        repeat(250) { if (condition()) return; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertTrue(condition())
    }

    @Test
    fun runningSessionIsPickedUpByAFreshContainerAndABlankNameFallsBack() {
        // A name of only spaces must be stored as the default name.
        val started = runBlocking { app.focusSessionManager.startSession(name = "  ", durationMinutes = 30) }.getOrThrow()
        // Restart: a new container over the same database.
        ServiceLocator::class.java.getDeclaredField("container").apply { isAccessible = true }.set(ServiceLocator, null)
        val restarted = app.focusSessionManager
        // The restored session keeps its id, and more than 29 of its 30 minutes remain.
        until { restarted.activeSession.value?.id == started.id && restarted.remainingMillis.value > 29 * 60_000 }
        assertEquals("Focus Session", restarted.activeSession.value!!.name)
        assertEquals(listOf("ACTIVE"), statuses())
    }

    @Test
    fun sessionsPastTheirEndAreCompletedByTheTickerAndByRestore() {
        val manager = app.focusSessionManager
        fun xp() = runBlocking { app.userXpDao.getXp()?.totalXp ?: 0 }
        fun leftRunning(endEpochMs: Long) = runBlocking {
            app.focusSessionRepository.startSession(
                FocusSession(name = "Left running", startEpochMs = endEpochMs - 25 * 60_000, endEpochMs = endEpochMs, durationMinutes = 25,
                    mode = SessionMode.NORMAL, status = SessionStatus.ACTIVE, blockedPackageNames = emptyList())
            )
        }
        // Its own restore at creation finds nothing and stops the timer service; wait for that first.
        until { shadowOf(ctx).nextStartedService?.action == "com.talvavo.app.STOP_TIMER" }
        // A session that was started and then cancelled must pay no XP.
        runBlocking { manager.startSession(durationMinutes = 25).getOrThrow(); manager.cancelSession().getOrThrow() }
        assertEquals(0, xp())

        // This session ends 500 ms from now, so restore still returns it as running.
        leftRunning(System.currentTimeMillis() + 500)
        assertNotNull(runBlocking { manager.restoreActiveSession() })
        // Each check advances the main looper by a second, letting the ticker see the passed end
        // and clear the active session.
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); manager.activeSession.value == null }
        assertEquals(listOf("CANCELLED", "COMPLETED"), statuses())
        assertEquals(75, xp()) // 2 x 25 minutes + 25 for no interventions

        // This session's end is already past, so restore completes it itself and returns null.
        leftRunning(System.currentTimeMillis() - 1)
        assertNull(runBlocking { manager.restoreActiveSession() })
        assertEquals(listOf("CANCELLED", "COMPLETED", "COMPLETED"), statuses())
        // It pays the same 75 again.
        assertEquals(150, xp())
    }
}

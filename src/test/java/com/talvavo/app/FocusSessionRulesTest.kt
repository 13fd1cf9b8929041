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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class FocusSessionRulesTest {
    @get:Rule val fresh = FreshAppRule()
    private val ctx = ApplicationProvider.getApplicationContext<Application>()
    private val app get() = ServiceLocator.getContainer(ctx)
    private fun statuses() = runBlocking { app.focusSessionDao.getAllSessions() }.map { it.status }

    private fun until(condition: () -> Boolean) {
        repeat(250) { if (condition()) return; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertTrue(condition())
    }

    @Test
    fun runningSessionIsPickedUpByAFreshContainerAndABlankNameFallsBack() {
        val started = runBlocking { app.focusSessionManager.startSession(name = "  ", durationMinutes = 30) }.getOrThrow()
        // Restart: a new container over the same database.
        ServiceLocator::class.java.getDeclaredField("container").apply { isAccessible = true }.set(ServiceLocator, null)
        val restarted = app.focusSessionManager
        until { restarted.activeSession.value?.id == started.id && restarted.remainingMillis.value > 29 * 60_000 }
        assertEquals("Focus Session", restarted.activeSession.value!!.name)
        assertEquals(listOf("ACTIVE"), statuses())
    }

    @Test
    fun sessionsPastTheirEndAreCompletedByTheTickerAndByRestore() {
        val manager = app.focusSessionManager
        // Its own restore at creation finds nothing and stops the timer service; wait for that first.
        until { shadowOf(ctx).nextStartedService?.action == "com.talvavo.app.STOP_TIMER" }
        runBlocking { manager.startSession(durationMinutes = 0, mode = SessionMode.STRICT) }.getOrThrow()
        until { manager.activeSession.value == null }
        assertEquals(listOf("COMPLETED"), statuses())

        val now = System.currentTimeMillis()
        runBlocking {
            app.focusSessionRepository.startSession(
                FocusSession(name = "Left running", startEpochMs = now - 60_000, endEpochMs = now - 1, durationMinutes = 1,
                    mode = SessionMode.NORMAL, status = SessionStatus.ACTIVE, blockedPackageNames = emptyList())
            )
            assertNull(manager.restoreActiveSession())
        }
        assertEquals(listOf("COMPLETED", "COMPLETED"), statuses())
    }
}

/*
 * Checks the two periodic workers against the app's real service container by building each with
 * TestListenableWorkerBuilder and calling doWork directly, then reading the results back through
 * DAOs and the session manager. For schedules, data goes into scheduleRepository, through
 * ScheduleCheckWorker, and comes out as a stored focus session and the manager's activeSession.
 * For the snapshot, sessions go into focusSessionRepository, through DailyUsageSnapshotWorker, and
 * come out as a row keyed by today's date string. Every test runs under FreshAppRule, and
 * foreground polling is stopped after each one.
 */
package com.talvavo.app

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import com.talvavo.app.core.common.TimeUtils
import com.talvavo.app.core.di.ServiceLocator
import com.talvavo.app.domain.model.FocusSession
import com.talvavo.app.domain.model.Schedule
import com.talvavo.app.domain.model.SessionMode
import com.talvavo.app.domain.model.SessionStatus
import com.talvavo.app.service.worker.DailyUsageSnapshotWorker
import com.talvavo.app.service.worker.ScheduleCheckWorker
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Job 12: the periodic workers MainActivity enqueues. */
@RunWith(AndroidJUnit4::class)
class WorkersTest {
    @get:Rule val fresh = FreshAppRule()
    private val app by lazy { ApplicationProvider.getApplicationContext<Application>() }
    /**
     * Lazy, so the container is fetched on first use inside a test body, which already runs within
     * the rule.
     */
    private val c by lazy { ServiceLocator.getContainer(app) }

    @After fun stopPolling() = c.foregroundAppMonitor.stopFallbackPolling()

    @Test
    fun scheduleCheckWorkerStartsTheScheduleMatchingNowOnlyOnce() = runBlocking {
        val now = Calendar.getInstance()
        // Minutes since midnight, less 30, wrapped into 0..1439, because adding 1410 equals
        // subtracting 30 mod 1440. For example, 00:10 gives 10 + 1410 = 1420, which is 23:40.
        val from = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + 1410) % 1440 // 30 min ago
        // The window is 120 minutes long and may cross midnight: 1420 + 120 = 1540, and 1540 %
        // 1440 = 100, which is 01:40. Now therefore falls 30 minutes into the window.
        val to = (from + 120) % 1440
        fun schedule(name: String, days: Int) = Schedule(
            name = name, startHour = from / 60, startMinute = from % 60, endHour = to / 60, endMinute = to % 60,
            daysOfWeekBitmask = days, blockedPackageNames = listOf("com.example.chat"), isStrictMode = true
        )
        // 127 sets all seven day bits, and xor clears bit DAY_OF_WEEK - 1, which is today's
        // (Sunday is 1). On a Wednesday, 4 gives bit 3, and 127 xor 8 = 119. This schedule matches
        // the time but not the day, so it must not start.
        c.scheduleRepository.saveSchedule(schedule("Other days", 127 xor (1 shl (now.get(Calendar.DAY_OF_WEEK) - 1))))
        c.scheduleRepository.saveSchedule(schedule("Morning Block", 127))

        // A second run must not open a duplicate session; single() below throws on zero sessions
        // and on more than one.
        repeat(2) { assertEquals(Result.success(), TestListenableWorkerBuilder<ScheduleCheckWorker>(app).build().doWork()) }

        val s = c.focusSessionDao.getAllSessions().single().toDomain()
        // The expected duration is the full 120-minute window, not the 90 minutes left, and
        // isStrictMode maps to SessionMode.STRICT.
        assertEquals(listOf("Morning Block", SessionMode.STRICT, 120, SessionStatus.ACTIVE, listOf("com.example.chat")),
            listOf(s.name, s.mode, s.durationMinutes, s.status, s.blockedPackageNames))
        // The stored session must also be the one the manager holds as active.
        assertEquals(s.id, c.focusSessionManager.activeSession.value?.id)
    }

    @Test
    fun dailySnapshotWorkerStoresTodaysCompletedFocus() = runBlocking {
        val now = System.currentTimeMillis()
        // Each session lasts 1,500,000 ms (25 minutes); only the status differs.
        listOf(SessionStatus.COMPLETED, SessionStatus.CANCELLED).forEach {
            c.focusSessionRepository.startSession(FocusSession(name = "Work", startEpochMs = now, endEpochMs = now + 1_500_000,
                durationMinutes = 25, mode = SessionMode.NORMAL, status = it, blockedPackageNames = emptyList()))
        }
        assertEquals(Result.success(), TestListenableWorkerBuilder<DailyUsageSnapshotWorker>(app).build().doWork())
        // The !! fails the test if the worker wrote no row for today.
        val snapshot = c.usageSnapshotDao.getSnapshotByDate(TimeUtils.getTodayDateString())!!
        // Only the completed session counts: the cancelled one adds neither a session nor its
        // 1,500,000 ms.
        assertEquals(1 to 1_500_000L, snapshot.sessionsCompleted to snapshot.totalFocusTimeMs)
    }
}

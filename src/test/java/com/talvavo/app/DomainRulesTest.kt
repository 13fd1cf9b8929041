/*
 * Checks the app's domain rules through the real container: seeded data, schedule matching,
 * discipline scoring, XP and streaks, strict-commit limits, mindful pauses, licence-key checks,
 * admin payment actions and JSON export. FreshAppRule clears the singleton container and database
 * before each test, and `c` then builds a new container over the empty database on first use.
 * Tests that read seeded rows go through `seeded()` first, which waits for the background seed to
 * finish. Most tests block on real storage with runBlocking. The pause test uses runTest, so its
 * waits run on virtual time.
 */
package com.talvavo.app

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talvavo.app.core.di.AppContainer
import com.talvavo.app.core.di.ServiceLocator
import com.talvavo.app.data.local.entity.*
import com.talvavo.app.data.remote.PaymentRequest
import com.talvavo.app.domain.mindfulness.MindfulReason
import com.talvavo.app.domain.model.*
import com.talvavo.app.domain.motivation.DisciplineLevel
import com.talvavo.app.domain.motivation.DisciplineLevel.*
import com.talvavo.app.domain.subscription.*
import com.talvavo.app.domain.usecase.StrictModeCommitRequest
import com.talvavo.app.domain.usecase.StrictModeCommitResult.*
import com.talvavo.app.presentation.admin.AdminPaymentViewModel
import java.time.LocalDate
import java.util.GregorianCalendar
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Jobs 14-18 and the rules the engine jobs rest on, through the AppContainer. */
@RunWith(AndroidJUnit4::class)
class DomainRulesTest {
    @get:Rule val fresh = FreshAppRule()
    /**
     * Lazy, so the container is only built inside a test body, after the rule has already reset
     * ServiceLocator.
     */
    private val c by lazy { ServiceLocator.getContainer(ApplicationProvider.getApplicationContext()) }

    /** The first open seeds the database on a background coroutine; its last write is the XP row. */
    private suspend fun AppContainer.seeded() = apply {
        // Polls up to 250 times at 20 ms, about five seconds. `return@apply` hands back the
        // container, so calls can chain straight off `seeded()`.
        repeat(250) { if (userXpDao.getXp() != null) return@apply; delay(20) }
        fail("database never seeded")
    }

    @Test
    fun freshDatabaseHoldsTheSeededProfilesFreePlanAndXpRow() = runBlocking {
        // The repository returns the seeded profiles in this name order, and the second list gives
        // each profile's blocked-app count.
        val profiles = c.seeded().profileRepository.getAllProfiles()
        assertEquals(listOf("Deep Work", "Quick Reset", "Sleep Calm", "Study"), profiles.map { it.name })
        assertEquals(listOf(6, 0, 5, 5), profiles.map { it.blockedPackageNames.size })
        assertEquals("FREE", c.subscriptionDao.getPlanType())
        // A new XP row starts at zero XP on the lowest level.
        assertEquals(0 to "NEW_STARTER", c.userXpDao.getXp()!!.let { it.totalXp to it.currentLevel })
    }

    @Test
    fun schedulesMatchByDayBitmaskInHalfOpenRangesAcrossMidnight() = runBlocking {
        // All minutes are zero, so every range starts and ends on a whole hour.
        fun s(n: String, from: Int, to: Int, days: Int, on: Boolean = true) = Schedule(name = n, startHour = from,
            startMinute = 0, endHour = to, endMinute = 0, daysOfWeekBitmask = days, isEnabled = on)
        // Mask 62 sets bits 1 to 5 and 127 sets all seven bits. The Monday and Saturday results
        // below show that bit 0 is Sunday. "Off" spans 0 to 23 every day but is disabled, so it
        // never matches.
        listOf(s("Work", 9, 17, 62), s("Night", 22, 7, 127), s("Off", 0, 23, 127, on = false)).forEach { c.scheduleRepository.saveSchedule(it) }
        // 1 January 2024 was a Monday, the 6th a Saturday.
        suspend fun at(day: Int, h: Int, m: Int) = c.evaluateScheduleTriggerUseCase
            .getMatchingSchedulesForNow(GregorianCalendar(2024, 0, day, h, m).timeInMillis).joinToString { it.name }
        // GregorianCalendar months count from zero, so month 0 is January, in local time. Work is
        // [9,17): 9:00 and 16:59 match, 17:00 does not, and Saturday is outside mask 62. Night
        // wraps past midnight: 23:30 Monday and 06:59 Tuesday match, 07:00 does not.
        assertEquals(listOf("Work", "Work", "", "", "Night", "Night", ""),
            listOf(at(1, 9, 0), at(1, 16, 59), at(1, 17, 0), at(6, 10, 0), at(1, 23, 30), at(2, 6, 59), at(2, 7, 0)))
    }

    @Test
    fun disciplineScoreCountsTheLastWeekAddsBonusesAndCapsPenalties() = runBlocking {
        val now = System.currentTimeMillis()
        // Inserts n events of one type, all stamped at the same moment.
        suspend fun log(type: String, n: Int, at: Long = now) = repeat(n) { c.focusEventDao.insertEvent(FocusEventEntity(sessionId = 1, eventType = type, epochMs = at)) }
        c.seeded().userXpDao.upsertXp(UserXpEntity(currentStreak = 7))
        c.dailyGoalDao.upsertGoal(DailyGoalEntity(LocalDate.now().toString(), isGoalMet = true))
        // The five attempts from eight days ago fall outside the one-week window and cost nothing.
        log("BLOCK_ATTEMPT", 3); log("EMERGENCY_EXIT", 1); log("BLOCK_ATTEMPT", 5, now - 8 * 86_400_000L)
        // Base 80, plus 8 from the seven-day streak and today's met goal, minus 2 for each of
        // three attempts and 4 for the single exit.
        assertEquals(80 + 5 + 3 - 6 - 4, c.disciplineScoreCalculator.calculateScore().total)
        log("BLOCK_ATTEMPT", 10); log("EMERGENCY_EXIT", 5)
        val capped = c.disciplineScoreCalculator.calculateScore()
        // Thirteen attempts this week would cost 26 and six exits 24, but each penalty is capped
        // at 20, so 88 − 40 = 48.
        assertEquals(listOf(20, 20, 48), listOf(capped.distractionPenalty, capped.emergencyExitPenalty, capped.total))
    }

    @Test
    fun sessionXpFollowsTheFormulaAndLevelsAndIronWillIsGrantedOnce() = runBlocking {
        val xp = c.seeded().xpManager
        // 2 XP per minute, plus 50 for strict mode, plus 25 for no block attempts: 165.
        xp.awardSessionXp(45, wasStrictMode = true, blockAttempts = 0) // 90 + 50 + 25
        // 150 minutes would give 300 but the base caps at 200, and there is no bonus with
        // attempts: 200, so 365 in total.
        xp.awardSessionXp(150, wasStrictMode = false, blockAttempts = 2) // base capped at 200
        assertEquals(365, xp.currentXp.first())
        // Level thresholds are 500, 1500, 3500 and 7500 XP; 499 is still the lowest level.
        assertEquals(listOf(NEW_STARTER, CONSISTENT, FOCUSED, DISCIPLINED, IRON_WILL), listOf(499, 500, 1500, 3500, 7500).map(DisciplineLevel::fromXp))
        // Overwrites the row, keeping only totalXp at 7 400.
        c.userXpDao.upsertXp(UserXpEntity(totalXp = 7_400))
        repeat(2) { xp.awardSessionXp(50, wasStrictMode = false, blockAttempts = 1) } // +100 each, +500 once
        // The first session reaches 7 500 and adds the 500 level bonus (8 000). The second adds
        // only its 100, so the bonus is paid once.
        assertEquals(8_100 to IRON_WILL, xp.currentXp.first() to xp.currentLevel.first())
    }

    @Test
    fun streakGrowsOncePerDayFromYesterdayAndResets() = runBlocking {
        val xp = c.seeded().xpManager
        c.userXpDao.upsertXp(UserXpEntity(currentStreak = 2, longestStreak = 2, lastActivityDateKey = LocalDate.now().minusDays(1).toString()))
        // The last activity was yesterday, so the first call moves the streak from 2 to 3 and pays
        // 75 XP. The second call on the same day changes nothing.
        repeat(2) { xp.updateStreak(metGoalToday = true) }
        val row = c.userXpDao.getXp()!!
        assertEquals(listOf(3, 3, 75), listOf(row.currentStreak, row.longestStreak, row.totalXp)) // STREAK_3 reward
        c.userXpDao.upsertXp(row.copy(lastActivityDateKey = "2000-01-01"))
        // A gap of years plus an unmet goal resets the current streak to 0.
        xp.updateStreak(metGoalToday = false)
        assertEquals(0, c.userXpDao.getXp()!!.currentStreak)
        xp.updateStreak(metGoalToday = true)
        // A met goal restarts the streak at 1, and longestStreak keeps its earlier 3.
        assertEquals(1 to 3, c.userXpDao.getXp()!!.let { it.currentStreak to it.longestStreak })
    }

    @Test
    fun freeStrictCommitStopsAt180MinutesAndAnExpiredPlanStaysFree() = runBlocking {
        val em = c.seeded().entitlementManager
        suspend fun commit(min: Int) = c.strictModeCommitUseCase.validateRequest(StrictModeCommitRequest(min, listOf("a.b"), "Deep Work", 0L))
        // On the free plan, exactly 180 minutes passes and the request comes back unchanged.
        assertEquals(180, ((commit(180) as ReadyToCommit).request.durationMinutes))
        assertEquals(ExceedsFreeLimit(180), commit(181))
        // Room for more apps at 2 but not at 3.
        assertEquals(true to false, em.canBlockMoreApps(2) to em.canBlockMoreApps(3))
        em.activatePlan(SubscriptionPlan.PRO_MONTHLY, expiryEpochMs = System.currentTimeMillis() - 60_000)
        // A plan whose expiry is a minute in the past is still stored and reported, but isPro is
        // false, so the free cap stays in force.
        assertEquals(SubscriptionPlan.PRO_MONTHLY to false, em.activePlan.first() to em.isPro())
        assertEquals(ExceedsFreeLimit(180), commit(181))
        // Resets the stored plan at the end of the test.
        em.downgradeToFree()
    }

    @Test
    fun mindfulPauseWaitsFiveSecondsWithoutProGrowsWithProAndLogsTheReason() = runTest {
        val engine = c.mindfulnessEngine
        repeat(2) {
            val t0 = currentTime
            engine.beginPause(7L, "a.b", isPro = false)
            // Each pause without Pro costs exactly 5 000 ms of virtual time and reports 5 seconds,
            // even when repeated.
            assertEquals(5_000L to 5, currentTime - t0 to engine.pauseState.value.waitSeconds)
        }
        repeat(2) { engine.beginPause(7L, "a.b", isPro = true) }
        // Two back-to-back Pro pauses bring the wait to 10 seconds.
        assertEquals(10, engine.pauseState.value.waitSeconds)
        engine.selectReasonAndComplete(MindfulReason.BORED)
        // Four pauses began but only one event exists, so only completing with a reason writes the
        // MINDFUL_PAUSE row, under session 7.
        val e = c.focusEventDao.getEventsForSession(7L).single()
        assertEquals(listOf("MINDFUL_PAUSE", "a.b", "BORED"), listOf(e.eventType, e.packageName, e.reason))
        assertFalse(engine.pauseState.value.isActive)
    }

    @Test
    fun licenceKeyValidatorRefusesEmptyMalformedAndUnsignedKeys() {
        // ZZZZ is not hex, so it can never be a key's signature.
        val results = listOf("", "hello", "ASAR-LIFE-1234", "ABCD-LIFE-1234-ZZZZ", "asar-life-1234-zzzz").map(LicenseKeyValidator::validateKey)
        // Every rejected key also reports the FREE plan.
        assertTrue(results.none { it.isValid || it.plan != SubscriptionPlan.FREE })
        val format = "Invalid key format. Expected: ASAR-XXXX-XXXX-XXXX"
        // Empty input gets its own message. The three-part key and the wrong prefix fail the
        // format check. The lowercase key passes the format check and fails only on its signature.
        assertEquals(listOf("Please enter a valid license key.", format, format, format, "Invalid license key or signature mismatch."), results.map { it.message })
    }

    @Test
    fun adminApprovalOrRejectionOfAnUnknownRequestShowsTheRefusal() {
        // The view model talks to the container's payment service, which holds no request with id
        // req-9.
        val vm = AdminPaymentViewModel(c.supabasePaymentService)
        val request = PaymentRequest(id = "req-9", userId = "u1", paymentMethod = "bKash", senderNumber = "01700000000",
            transactionId = "TX77", amount = 499.0, planRequested = "PRO_MONTHLY", status = "PENDING")
        // Approve and reject are run in turn, and both must end in the same refusal.
        listOf({ vm.approveRequest(request) }, { vm.rejectRequest(request, "Wrong amount") }).forEach { act ->
            act()
            // Drains the main looper so the view model's coroutine finishes before the state is
            // read.
            shadowOf(Looper.getMainLooper()).idle()
            val state = vm.uiState.value
            assertEquals("No pending payment request req-9 (TrxID: TX77).", state.errorMessage)
            // A refusal leaves no success feedback, clears loading and shows no pending requests.
            assertTrue(state.actionFeedback == null && !state.isLoading && state.pendingRequests.isEmpty())
        }
    }

    @Test
    fun exportWritesTheStoredSessionsXpAndBlockAttemptsAsJson() = runBlocking {
        val now = System.currentTimeMillis()
        val id = c.seeded().focusSessionRepository.startSession(FocusSession(name = "Thesis", startEpochMs = now,
            endEpochMs = now + 3_000_000, durationMinutes = 50, mode = SessionMode.STRICT, status = SessionStatus.ACTIVE, blockedPackageNames = listOf("a.b")))
        // Raises this session's intervention count to 1.
        c.focusSessionRepository.recordIntervention(id)
        c.focusEventDao.insertEvent(FocusEventEntity(sessionId = id, eventType = "BLOCK_ATTEMPT", packageName = "a.b"))
        // 100 for 50 minutes plus 50 for strict; the no-attempt bonus is lost because an attempt
        // was passed.
        c.xpManager.awardSessionXp(50, wasStrictMode = true, blockAttempts = 1) // 100 + 50
        val json = JSONObject(c.exportDataUseCase.exportToJsonString())
        val sessions = json.getJSONArray("focusSessions")
        val s = sessions.getJSONObject(0)
        // The id is read with getLong so it compares equal to the Long returned by startSession.
        assertEquals(listOf<Any>(150, 1, 1, id, "Thesis", "STRICT", 50, "ACTIVE", 1),
            listOf(json.getJSONObject("disciplineProfile")["totalXp"], json["totalBlockAttempts"], sessions.length(),
                s.getLong("id"), s["name"], s["mode"], s["durationMinutes"], s["status"], s["totalInterventions"]))
    }
}

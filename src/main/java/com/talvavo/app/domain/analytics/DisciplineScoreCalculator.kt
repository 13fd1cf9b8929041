package com.talvavo.app.domain.analytics

import com.talvavo.app.data.local.dao.DailyGoalDao
import com.talvavo.app.data.local.dao.FocusEventDao
import com.talvavo.app.data.local.dao.UserXpDao

import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.TimeUnit

/**
 * Calculates a Discipline Score (10-100).
 *
 * Factors:
 * - Base: 80
 * - Blocked attempts in the last 7 days penalty: -2 per attempt (max -20)
 * - Emergency exits in the last 7 days penalty: -4 each (max -20)
 * - Today's goal met bonus: +5
 * - Streak bonus: +1 to +5 based on current streak
 */
class DisciplineScoreCalculator(
    private val focusEventDao: FocusEventDao,
    private val dailyGoalDao: DailyGoalDao,
    private val userXpDao: UserXpDao
) {

    data class ScoreBreakdown(
        val total: Int,
        val base: Int = 80,
        val consistencyBonus: Int,
        val goalBonus: Int,
        val streakBonus: Int,
        val distractionPenalty: Int,
        val emergencyExitPenalty: Int
    )

    suspend fun calculateScore(): ScoreBreakdown {
        /**
         * A rolling 7×24-hour window ending now, not seven calendar days.
         */
        val weekAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7)
        /**
         * ISO yyyy-MM-dd in the device time zone.
         */
        val todayStr = LocalDate.now(ZoneId.systemDefault()).toString()

        // Distraction penalty
        val blockedCount = focusEventDao.countBlockAttemptsAfter(weekAgo)
        /**
         * For example, 7 attempts gives 14. Ten or more caps at 20.
         */
        val distractionPenalty = (blockedCount * 2).coerceIn(0, 20)

        // Emergency exit penalty
        val emergencyCount = focusEventDao.countEmergencyExitsAfter(weekAgo)
        /**
         * Five or more exits cap at 20.
         */
        val emergencyPenalty = (emergencyCount * 4).coerceIn(0, 20)

        // Streak bonus
        val xp = userXpDao.getXp()
        val streak = xp?.currentStreak ?: 0
        /**
         * Thresholds are checked highest first. Reordering them would let 1 match every streak.
         */
        val streakBonus = when {
            streak >= 14 -> 5
            streak >= 7  -> 3
            streak >= 3  -> 2
            streak >= 1  -> 1
            else         -> 0
        }

        // Daily goal bonus
        val goal = dailyGoalDao.getGoalForDate(todayStr)
        /**
         * A missing goal row counts as not met.
         */
        val goalBonus = if (goal?.isGoalMet == true) 5 else 0

        /**
         * The shown terms range from 40 to 90, so the clamp does not bind. For example, 80+5+3-6-4
         * = 78.
         */
        val total = (80 + goalBonus + streakBonus - distractionPenalty - emergencyPenalty)
            .coerceIn(10, 100)

        /**
         * base takes its default of 80, which must equal the literal in the sum. consistencyBonus
         * is always 0 and is not added to total.
         */
        return ScoreBreakdown(
            total = total,
            consistencyBonus = 0,
            goalBonus = goalBonus,
            streakBonus = streakBonus,
            distractionPenalty = distractionPenalty,
            emergencyExitPenalty = emergencyPenalty
        )
    }
}

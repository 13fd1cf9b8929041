package com.talvavo.app.domain.motivation

import com.talvavo.app.data.local.dao.UserXpDao
import com.talvavo.app.data.local.entity.AchievementEntity
import com.talvavo.app.data.local.entity.UserXpEntity
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Turns focus sessions, daily goals and streaks into XP, levels and one-time achievements.
 */
class XpManager(private val userXpDao: UserXpDao) {

    /** Emits the current discipline level reactively */
    val currentLevel: Flow<DisciplineLevel> = userXpDao.observeXp().map { entity ->
        DisciplineLevel.fromXp(entity?.totalXp ?: 0)
    }

    /** Emits total XP reactively */
    val currentXp: Flow<Int> = userXpDao.observeXp().map { it?.totalXp ?: 0 }

    /** Emits current streak count reactively */
    val currentStreak: Flow<Int> = userXpDao.observeXp().map { it?.currentStreak ?: 0 }

    // ─── Session XP ──────────────────────────────────────────────────────────

    /**
     * Called when a focus session successfully ends.
     * XP formula: base = (durationMinutes * 2) capped at 200, + strictBonus(50) + perfectBonus(25)
     */
    suspend fun awardSessionXp(
        durationMinutes: Int,
        wasStrictMode: Boolean,
        blockAttempts: Int
    ) {
        // Two XP per minute, capped at 200 from 100 minutes on. 45 minutes strict with no blocks
        // gives 90+50+25 = 165. The maximum is 275.
        val baseXp = (durationMinutes * 2).coerceAtMost(200)
        val strictBonus = if (wasStrictMode) 50 else 0
        val perfectBonus = if (blockAttempts == 0) 25 else 0

        val totalGained = baseXp + strictBonus + perfectBonus

        ensureUserXpInitialized()
        userXpDao.addXp(totalGained)
        checkAndUnlockAchievements()
    }

    // ─── Daily Goal XP ───────────────────────────────────────────────────────

    /**
     * Awards a bonus 50 XP when the daily focus goal is completed.
     */
    suspend fun awardGoalXp() {
        userXpDao.addXp(50)
        checkAndUnlockAchievements()
    }

    // ─── Streaks ─────────────────────────────────────────────────────────────

    /**
     * Streak logic:
     * - If metGoalToday → increment streak if last activity was yesterday, else reset to 1
     * - If not metGoalToday → reset streak to 0
     */
    suspend fun updateStreak(metGoalToday: Boolean) {
        // With no stored row, the streak starts from a default entity.
        val current = userXpDao.getXp() ?: UserXpEntity()
        // Keys are ISO yyyy-MM-dd strings in the device zone, compared as plain text.
        val todayKey = LocalDate.now(ZoneId.systemDefault()).toString()
        val yesterdayKey = LocalDate.now(ZoneId.systemDefault()).minusDays(1).toString()

        // If we already updated for today, skip duplicate streak additions
        if (current.lastActivityDateKey == todayKey) {
            return
        }

        val newStreak = if (metGoalToday) {
            if (current.lastActivityDateKey == yesterdayKey) {
                current.currentStreak + 1
            } else {
                1 // Streak broken or starting fresh today
            }
        } else {
            0
        }

        // Level is recomputed from total XP so the stored name matches current XP.
        val newLevel = DisciplineLevel.fromXp(current.totalXp).name
        val updatedEntity = current.copy(
            currentStreak = newStreak,
            longestStreak = maxOf(current.longestStreak, newStreak),
            lastActivityDateKey = if (metGoalToday) todayKey else current.lastActivityDateKey,
            currentLevel = newLevel,
            updatedAtEpochMs = System.currentTimeMillis()
        )

        userXpDao.upsertXp(updatedEntity)
        checkStreakAchievements(newStreak)
    }

    // ─── Achievements ────────────────────────────────────────────────────────

    private suspend fun ensureUserXpInitialized() {
        if (userXpDao.getXp() == null) {
            userXpDao.upsertXp(UserXpEntity())
        }
    }

    private suspend fun checkAndUnlockAchievements() {
        val xpState = userXpDao.getXp() ?: return
        val level = DisciplineLevel.fromXp(xpState.totalXp)
        
        // Only the IRON_WILL level unlocks an achievement here.
        if (level == DisciplineLevel.IRON_WILL) {
            unlockAchievementIfNew(Achievement.IRON_WILL_REACHED)
        }
    }

    /** Unlocks only the highest streak achievement the given streak reaches. */
    private suspend fun checkStreakAchievements(streak: Int) {
        if (streak >= 30) unlockAchievementIfNew(Achievement.STREAK_30)
        else if (streak >= 14) unlockAchievementIfNew(Achievement.STREAK_14)
        else if (streak >= 7) unlockAchievementIfNew(Achievement.STREAK_7)
        else if (streak >= 3) unlockAchievementIfNew(Achievement.STREAK_3)
    }

    suspend fun unlockAchievementIfNew(achievement: Achievement) {
        // A nonzero result means the achievement is already stored, so each reward XP is granted
        // at most once.
        if (userXpDao.hasAchievement(achievement.achievementId) != 0) return

        val entity = AchievementEntity(
            achievementId = achievement.achievementId,
            name = achievement.title,
            description = achievement.description,
            xpReward = achievement.xpReward
        )

        userXpDao.insertAchievement(entity)
        // Award the specific achievement reward XP
        userXpDao.addXp(achievement.xpReward)
    }
}

package com.talvavo.app.domain.model

/**
 * Summary of usage and focus statistics for a period.
 */
data class UsageStatsSummary(
    val date: String,
    val totalScreenTimeMs: Long = 0,
    val totalFocusTimeMs: Long = 0,
    val sessionsCompleted: Int = 0,
    val streakDays: Int = 0,
    val topDistractingApps: List<AppUsageStat> = emptyList(),
    val hourlyFocusDistribution: List<HourlyDistribution> = emptyList(),
) {
    /**
     * Productivity score: 10-100, higher is better.
     * Formula: (focusTime / totalTime) * 100 weighted by 0.7, plus a streak bonus capped at 30.
     */
    val productivityScore: Int
        get() {
            // With no recorded time the score is a fixed 80, and the streak is ignored.
            if (totalScreenTimeMs == 0L && totalFocusTimeMs == 0L) return 80
            val total = (totalScreenTimeMs + totalFocusTimeMs).toFloat()
            if (total == 0f) return 80
            val baseScore = (totalFocusTimeMs.toFloat() / total) * 100f
            val streakBonus = (streakDays * 5f).coerceAtMost(30f)
            // For example, 1h focus, 3h screen and a 4-day streak give 25 * 0.7 + 20 = 37.5,
            // truncated to 37.
            return (baseScore * 0.7f + streakBonus).toInt().coerceIn(10, 100)
        }
}

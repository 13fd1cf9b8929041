package com.talvavo.app.presentation.stats

import com.talvavo.app.domain.analytics.DisciplineScoreCalculator
import com.talvavo.app.domain.model.UsageStatsSummary
import com.talvavo.app.domain.motivation.DisciplineLevel

/**
 * Immutable UI state for the Analytics screen.
 */
data class StatsUiState(
    val selectedHorizon: AnalyticsHorizon = AnalyticsHorizon.TODAY,
    val todaySummary: UsageStatsSummary = UsageStatsSummary(""),
    val weeklyHistory: List<UsageStatsSummary> = emptyList(),
    val disciplineScore: DisciplineScoreCalculator.ScoreBreakdown? = null,
    val disciplineLevel: DisciplineLevel = DisciplineLevel.NEW_STARTER,
    val currentXp: Int = 0,
    val currentStreak: Int = 0,
    val hourlyFocusDistribution: List<HourlyFocusPoint> = emptyList(),
    val categoryStats: List<AppCategoryStat> = emptyList(),
    val savedDistractionMinutes: Int = 0,
    val totalFocusSessions: Int = 0,
    val isLoading: Boolean = false
)

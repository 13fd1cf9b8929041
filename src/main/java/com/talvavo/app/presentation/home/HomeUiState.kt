/*
 * Holds everything the home screen shows as one immutable value: greeting and date text, today's
 * usage summary, the running focus session with its remaining time, discipline score, XP, streak,
 * level and plan.
 */
package com.talvavo.app.presentation.home

import com.talvavo.app.core.common.TimeUtils
import com.talvavo.app.domain.analytics.DisciplineScoreCalculator
import com.talvavo.app.domain.model.FocusSession
import com.talvavo.app.domain.model.UsageStatsSummary
import com.talvavo.app.domain.motivation.DisciplineLevel
import com.talvavo.app.domain.subscription.SubscriptionPlan

data class HomeUiState(
    val greeting: String = TimeUtils.getGreeting(),
    val displayDate: String = TimeUtils.getFormattedDisplayDate(),
    val usageSummary: UsageStatsSummary = UsageStatsSummary(TimeUtils.getTodayDateString()),
    val activeSession: FocusSession? = null,
    val remainingMillis: Long = 0L,
    val isLoading: Boolean = false,
    val disciplineScore: Int = 80,
    val disciplineScoreBreakdown: DisciplineScoreCalculator.ScoreBreakdown? = null,
    val currentXp: Int = 0,
    val currentStreak: Int = 0,
    val currentLevel: DisciplineLevel = DisciplineLevel.NEW_STARTER,
    val isPro: Boolean = false,
    val activePlan: SubscriptionPlan = SubscriptionPlan.FREE
)

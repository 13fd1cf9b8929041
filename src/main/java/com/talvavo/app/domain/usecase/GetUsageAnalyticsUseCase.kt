package com.talvavo.app.domain.usecase

import com.talvavo.app.domain.model.UsageStatsSummary
import com.talvavo.app.domain.repository.UsageStatsRepository

/**
 * Both methods pass straight through to the repository, so every call queries it afresh with no
 * caching here.
 */
class GetUsageAnalyticsUseCase(
    private val usageStatsRepository: UsageStatsRepository
) {
    /**
     * Returns today's compiled focus analytics summary.
     */
    suspend fun getTodaySummary(): UsageStatsSummary {
        return usageStatsRepository.getTodayUsageSummary()
    }

    /**
     * Returns the weekly history of focus analytics.
     */
    suspend fun getWeeklyHistory(): List<UsageStatsSummary> {
        return usageStatsRepository.getWeeklyUsageHistory()
    }
}

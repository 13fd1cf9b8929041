/*
 * Declares usage statistics access: a daily summary Flow, suspend reads for today's summary and a
 * weekly history list, and recording a completed session's length in minutes.
 */
package com.talvavo.app.domain.repository

import com.talvavo.app.domain.model.UsageStatsSummary
import kotlinx.coroutines.flow.Flow

interface UsageStatsRepository {
    fun getDailyUsageFlow(): Flow<UsageStatsSummary>
    suspend fun getTodayUsageSummary(): UsageStatsSummary
    suspend fun getWeeklyUsageHistory(): List<UsageStatsSummary>
    suspend fun recordFocusSessionCompleted(durationMinutes: Int)
}

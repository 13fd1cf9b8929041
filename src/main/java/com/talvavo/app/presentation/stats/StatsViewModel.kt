/*
 * Holds the stats screen's state in one StateFlow and fills it from three sources. loadStats takes
 * today's summary and the weekly history from the analytics use case and a score from the
 * calculator. Two long-lived collectors keep XP, level and streak in step with XpManager. Every
 * write copies the current value, so each source replaces only its own fields and leaves the
 * others as they are.
 */
package com.talvavo.app.presentation.stats

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talvavo.app.domain.analytics.DisciplineScoreCalculator
import com.talvavo.app.domain.motivation.DisciplineLevel
import com.talvavo.app.domain.motivation.XpManager
import com.talvavo.app.domain.usecase.GetUsageAnalyticsUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class StatsViewModel(
    private val getUsageAnalyticsUseCase: GetUsageAnalyticsUseCase,
    private val disciplineScoreCalculator: DisciplineScoreCalculator,
    private val xpManager: XpManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(StatsUiState())
    val uiState: StateFlow<StatsUiState> = _uiState.asStateFlow()

    init {
        // loadStats is called in init, so the first load starts when the view model is created.
        // The screen then calls it again each time it is shown.
        loadStats()
        // Each collect never returns, so XP and streak get a coroutine each.
        viewModelScope.launch {
            xpManager.currentXp.collect { xp ->
                _uiState.value = _uiState.value.copy(currentXp = xp, disciplineLevel = DisciplineLevel.fromXp(xp))
            }
        }
        viewModelScope.launch {
            xpManager.currentStreak.collect { streak ->
                _uiState.value = _uiState.value.copy(currentStreak = streak)
            }
        }
    }

    fun loadStats() {
        // The three loads run one after another in this coroutine. isLoading stays true until all
        // three have returned.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            val today = getUsageAnalyticsUseCase.getTodaySummary()
            val weekly = getUsageAnalyticsUseCase.getWeeklyHistory()
            val score = disciplineScoreCalculator.calculateScore()
            // Copying from the value at this moment keeps any XP or streak that the collectors
            // wrote during the loads.
            _uiState.value = _uiState.value.copy(
                todaySummary = today,
                weeklyHistory = weekly,
                disciplineScore = score,
                // No per-hour distraction figures exist, so only focus minutes are filled.
                hourlyFocusDistribution = today.hourlyFocusDistribution.map {
                    HourlyFocusPoint(hour = it.hourOfDay, focusMinutes = it.focusMinutes, distractionMinutes = 0)
                },
                savedDistractionMinutes = (today.totalFocusTimeMs / 60_000L).toInt(),
                totalFocusSessions = today.sessionsCompleted,
                isLoading = false
            )
        }
    }
}

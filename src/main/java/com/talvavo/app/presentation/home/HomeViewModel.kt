/*
 * Builds the home screen state as one StateFlow, merging today's usage summary, the discipline
 * score, the active focus session and its countdown, XP, level, streak and the subscription plan.
 * The init block loads the dashboard once and starts long-lived collectors in viewModelScope. Each
 * collector writes only its own fields, using copy on the current state. If an optional dependency
 * is null, its observer is skipped and those fields keep their HomeUiState defaults. When the
 * active session becomes null, the dashboard is reloaded.
 */
package com.talvavo.app.presentation.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talvavo.app.core.common.TimeUtils
import com.talvavo.app.domain.analytics.DisciplineScoreCalculator
import com.talvavo.app.domain.model.FocusSession
import com.talvavo.app.domain.model.SessionMode
import com.talvavo.app.domain.motivation.DisciplineLevel
import com.talvavo.app.domain.motivation.XpManager
import com.talvavo.app.domain.repository.UsageStatsRepository
import com.talvavo.app.domain.subscription.EntitlementManager
import com.talvavo.app.domain.subscription.SubscriptionPlan
import com.talvavo.app.engine.FocusSessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(
    private val focusSessionManager: FocusSessionManager,
    private val usageStatsRepository: UsageStatsRepository,
    private val disciplineScoreCalculator: DisciplineScoreCalculator? = null,
    private val xpManager: XpManager? = null,
    private val entitlementManager: EntitlementManager? = null
) : ViewModel() {

    /**
     * Every writer copies the latest value, so fields set by other collectors are kept.
     */
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * The same manager flows are re-exposed here, and are also mirrored into uiState by
     * observeActiveSession.
     */
    val activeSession: StateFlow<FocusSession?> = focusSessionManager.activeSession
    val remainingMillis: StateFlow<Long> = focusSessionManager.remainingMillis

    init {
        loadDashboardData()
        observeActiveSession()
        observeXpAndLevel()
        observeSubscription()
    }

    fun loadDashboardData() {
        viewModelScope.launch {
            // isLoading is set before the suspending calls and cleared in the same copy that
            // stores their results.
            _uiState.value = _uiState.value.copy(isLoading = true)

            val summary = usageStatsRepository.getTodayUsageSummary()
            // With no calculator, breakdown is null, so the score falls back to 80 and the
            // breakdown stays null.
            val breakdown = disciplineScoreCalculator?.calculateScore()

            // The state is read again after the suspending calls, so updates made by other
            // collectors meanwhile are not overwritten.
            _uiState.value = _uiState.value.copy(
                greeting = TimeUtils.getGreeting(),
                displayDate = TimeUtils.getFormattedDisplayDate(),
                usageSummary = summary,
                isLoading = false,
                disciplineScore = breakdown?.total ?: 80,
                disciplineScoreBreakdown = breakdown
            )
        }
    }

    private fun observeActiveSession() {
        viewModelScope.launch {
            // A StateFlow emits its current value on collect, so starting with no session triggers
            // a second dashboard load besides the one from init.
            focusSessionManager.activeSession.collect { session ->
                _uiState.value = _uiState.value.copy(activeSession = session)
                // Refresh data when session completes
                if (session == null) loadDashboardData()
            }
        }
        // This needs a separate coroutine because collect never returns while the flow is active.
        viewModelScope.launch {
            focusSessionManager.remainingMillis.collect { millis ->
                _uiState.value = _uiState.value.copy(remainingMillis = millis)
            }
        }
    }

    private fun observeXpAndLevel() {
        if (xpManager == null) return
        viewModelScope.launch {
            // The level is recomputed from each XP emission, so the two always match.
            xpManager.currentXp.collect { xp ->
                _uiState.value = _uiState.value.copy(
                    currentXp = xp,
                    currentLevel = DisciplineLevel.fromXp(xp)
                )
            }
        }
        viewModelScope.launch {
            xpManager.currentStreak.collect { streak ->
                _uiState.value = _uiState.value.copy(currentStreak = streak)
            }
        }
    }

    private fun observeSubscription() {
        if (entitlementManager == null) return
        viewModelScope.launch {
            // Any plan other than FREE sets isPro.
            entitlementManager.activePlan.collect { plan ->
                _uiState.value = _uiState.value.copy(
                    isPro = plan != SubscriptionPlan.FREE,
                    activePlan = plan
                )
            }
        }
    }

    /**
     * With the defaults, this starts a 25-minute NORMAL session; passing isStrict = true selects
     * STRICT.
     */
    fun startQuickFocus(durationMinutes: Int = 25, isStrict: Boolean = false) {
        viewModelScope.launch {
            val mode = if (isStrict) SessionMode.STRICT else SessionMode.NORMAL
            focusSessionManager.startSession(
                name = "Deep Focus",
                durationMinutes = durationMinutes,
                mode = mode
            )
        }
    }
}

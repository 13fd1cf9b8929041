/*
 * Shows the stats screen as one scrolling column of cards, built only from StatsViewModel's ui
 * state. The screen asks for a reload each time it enters composition, then recomposes whenever
 * the view model emits a new state. The totals, discipline score and progress cards always appear.
 * The hourly, distracting-app and weekly cards appear only when their lists have entries. Every
 * duration goes through TimeUtils, so all cards use the same format.
 */
package com.talvavo.app.presentation.stats

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvavo.app.core.common.TimeUtils
import com.talvavo.app.core.components.InfoCard
import com.talvavo.app.core.components.StatRow
import com.talvavo.app.core.theme.ObsidianBg
import com.talvavo.app.core.theme.TextMuted
import com.talvavo.app.core.theme.TextPrimary
import com.talvavo.app.domain.motivation.DisciplineLevel

/**
 * Analytics: today's totals, discipline score breakdown, XP/level/streak, hourly focus,
 * distracting apps and the last 7 days.
 */
@Composable
fun StatsScreen(
    viewModel: StatsViewModel,
    modifier: Modifier = Modifier
) {
    // collectAsState turns the StateFlow into Compose state, so each copy the view model writes
    // recomposes this screen.
    val state by viewModel.uiState.collectAsState()

    // Reload whenever the screen is shown, so sessions finished meanwhile are counted.
    LaunchedEffect(Unit) { viewModel.loadStats() }

    // Order matters here. The background is applied before the padding, so it fills the whole
    // screen. The padding comes before verticalScroll, so it stays outside the scrolling content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(ObsidianBg)
            .padding(horizontal = 20.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Spacer(modifier = Modifier.height(24.dp))
        Text(text = "Your Analytics", color = TextPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        // The loading line is added under the title while the other cards keep showing the
        // previous state, or the defaults on the first load.
        if (state.isLoading) {
            Text(text = "Loading…", color = TextMuted, fontSize = 13.sp)
        }

        Spacer(modifier = Modifier.height(16.dp))

        // The card title comes from the selected horizon's label, but every row in it reads
        // today's summary or today-derived counts.
        InfoCard(title = state.selectedHorizon.label) {
            StatRow("Focus time", TimeUtils.formatDuration(state.todaySummary.totalFocusTimeMs))
            StatRow("Screen time", TimeUtils.formatDuration(state.todaySummary.totalScreenTimeMs))
            StatRow("Focus sessions", state.totalFocusSessions.toString())
            // Computed in the view model as the whole minutes of today's focus time.
            StatRow("Distraction minutes saved", state.savedDistractionMinutes.toString())
            StatRow("Productivity score", state.todaySummary.productivityScore.toString())
        }

        Spacer(modifier = Modifier.height(12.dp))

        InfoCard(title = "Discipline Score") {
            val score = state.disciplineScore
            // The score stays null until the view model has stored the calculator's result.
            if (score == null) {
                Text(text = "Not calculated yet", color = TextMuted, fontSize = 13.sp)
            } else {
                StatRow("Score", score.total.toString())
                StatRow("Base", score.base.toString())
                // The signs are added only in the text. For example, a goal bonus of 10 shows as
                // "+10" and a distraction penalty of 5 shows as "-5".
                StatRow("Goal bonus", "+${score.goalBonus}")
                StatRow("Streak bonus", "+${score.streakBonus}")
                StatRow("Distraction penalty", "-${score.distractionPenalty}")
                StatRow("Emergency exit penalty", "-${score.emergencyExitPenalty}")
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        InfoCard(title = "Progress") {
            StatRow("Level", "${state.disciplineLevel.emoji} ${state.disciplineLevel.displayName}")
            StatRow("XP", state.currentXp.toString())
            // The row appears only when xpToNextLevel returns a number. When it returns null, the
            // row is left out.
            DisciplineLevel.xpToNextLevel(state.currentXp)?.let { StatRow("XP to next level", it.toString()) }
            StatRow("Streak", "${state.currentStreak} days")
        }

        // The spacer sits inside the if, so a missing card leaves no extra gap.
        if (state.hourlyFocusDistribution.isNotEmpty()) {
            Spacer(modifier = Modifier.height(12.dp))
            InfoCard(title = "Focus by Hour") {
                // Each point is labelled with formatTimeOfDay at minute 0. For example, hour 14
                // gets the label for the start of that hour.
                state.hourlyFocusDistribution.forEach { point ->
                    StatRow(TimeUtils.formatTimeOfDay(point.hour, 0), "${point.focusMinutes} min")
                }
            }
        }

        if (state.todaySummary.topDistractingApps.isNotEmpty()) {
            Spacer(modifier = Modifier.height(12.dp))
            InfoCard(title = "Top Distracting Apps") {
                state.todaySummary.topDistractingApps.forEach { app ->
                    StatRow(app.appName, TimeUtils.formatDuration(app.usageTimeMs))
                }
            }
        }

        if (state.weeklyHistory.isNotEmpty()) {
            Spacer(modifier = Modifier.height(12.dp))
            InfoCard(title = "Last 7 Days") {
                // One row per entry, in the order of the weekly history list, with the day's date
                // on the left.
                state.weeklyHistory.forEach { day ->
                    StatRow(day.date, "Focus ${TimeUtils.formatDuration(day.totalFocusTimeMs)} · Screen ${TimeUtils.formatDuration(day.totalScreenTimeMs)}")
                }
            }
        }

        // This spacer leaves room at the end of the scroll.
        Spacer(modifier = Modifier.height(12.dp))
    }
}

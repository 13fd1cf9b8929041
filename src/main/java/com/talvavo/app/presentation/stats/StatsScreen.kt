package com.talvavo.app.presentation.stats

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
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
import com.talvavo.app.core.theme.DeepSurface
import com.talvavo.app.core.theme.ObsidianBg
import com.talvavo.app.core.theme.SubtleBorder
import com.talvavo.app.core.theme.TextMuted
import com.talvavo.app.core.theme.TextPrimary
import com.talvavo.app.core.theme.TextSecondary
import com.talvavo.app.domain.motivation.DisciplineLevel

/**
 * Analytics: today's totals, discipline score breakdown, XP/level/streak, hourly focus,
 * distracting apps, categories and the last 7 days.
 */
@Composable
fun StatsScreen(
    viewModel: StatsViewModel,
    modifier: Modifier = Modifier
) {
    val state by viewModel.uiState.collectAsState()

    // Reload whenever the screen is shown, so sessions finished meanwhile are counted.
    LaunchedEffect(Unit) { viewModel.loadStats() }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(ObsidianBg)
            .padding(horizontal = 20.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Spacer(modifier = Modifier.height(24.dp))
        Text(text = "Your Analytics", color = TextPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        if (state.isLoading) {
            Text(text = "Loading…", color = TextMuted, fontSize = 13.sp)
        }

        Spacer(modifier = Modifier.height(16.dp))

        StatsCard(title = state.selectedHorizon.label) {
            StatsRow("Focus time", formatDuration(state.todaySummary.totalFocusTimeMs))
            StatsRow("Screen time", formatDuration(state.todaySummary.totalScreenTimeMs))
            StatsRow("Focus sessions", state.totalFocusSessions.toString())
            StatsRow("Distraction minutes saved", state.savedDistractionMinutes.toString())
            StatsRow("Productivity score", state.todaySummary.productivityScore.toString())
        }

        StatsCard(title = "Discipline Score") {
            val score = state.disciplineScore
            if (score == null) {
                Text(text = "Not calculated yet", color = TextMuted, fontSize = 13.sp)
            } else {
                StatsRow("Score", score.total.toString())
                StatsRow("Base", score.base.toString())
                StatsRow("Goal bonus", "+${score.goalBonus}")
                StatsRow("Streak bonus", "+${score.streakBonus}")
                StatsRow("Distraction penalty", "-${score.distractionPenalty}")
                StatsRow("Emergency exit penalty", "-${score.emergencyExitPenalty}")
            }
        }

        StatsCard(title = "Progress") {
            StatsRow("Level", "${state.disciplineLevel.emoji} ${state.disciplineLevel.displayName}")
            StatsRow("XP", state.currentXp.toString())
            DisciplineLevel.xpToNextLevel(state.currentXp)?.let { StatsRow("XP to next level", it.toString()) }
            StatsRow("Streak", "${state.currentStreak} days")
        }

        if (state.hourlyFocusDistribution.isNotEmpty()) {
            StatsCard(title = "Focus by Hour") {
                state.hourlyFocusDistribution.forEach { point ->
                    StatsRow(TimeUtils.formatTimeOfDay(point.hour, 0), "${point.focusMinutes} min")
                }
            }
        }

        if (state.todaySummary.topDistractingApps.isNotEmpty()) {
            StatsCard(title = "Top Distracting Apps") {
                state.todaySummary.topDistractingApps.forEach { app ->
                    StatsRow(app.appName, formatDuration(app.usageTimeMs))
                }
            }
        }

        if (state.categoryStats.isNotEmpty()) {
            StatsCard(title = "Categories") {
                state.categoryStats.forEach { stat ->
                    StatsRow(stat.categoryName, "${formatDuration(stat.totalTimeMs)} (${stat.percentage.toInt()}%)")
                }
            }
        }

        if (state.weeklyHistory.isNotEmpty()) {
            StatsCard(title = "Last 7 Days") {
                state.weeklyHistory.forEach { day ->
                    StatsRow(day.date, "Focus ${formatDuration(day.totalFocusTimeMs)} · Screen ${formatDuration(day.totalScreenTimeMs)}")
                }
            }
        }

        Spacer(modifier = Modifier.height(12.dp))
    }
}

@Composable
private fun StatsCard(title: String, content: @Composable () -> Unit) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp),
        shape = RoundedCornerShape(16.dp),
        color = DeepSurface,
        border = BorderStroke(1.dp, SubtleBorder)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(text = title, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            content()
        }
    }
}

@Composable
private fun StatsRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = label, color = TextSecondary, fontSize = 13.sp)
        Text(text = value, color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Whole minutes as "1h 05m" or "25m". */
private fun formatDuration(ms: Long): String {
    val totalMinutes = ms / 60_000
    val hours = totalMinutes / 60
    val minutes = totalMinutes % 60
    return if (hours > 0) "${hours}h ${minutes.toString().padStart(2, '0')}m" else "${minutes}m"
}

/*
 * Draws the home dashboard from HomeViewModel's state: a greeting, one card that is either the
 * running session or a quick-start panel, then cards for today's usage and for progress and plan.
 * It reads uiState through delegation, so each new state recomposes the whole scrolling column.
 * Only two actions leave the screen: starting a quick session through the view model, and moving
 * to the focus screen through onNavigateToFocus.
 */
package com.talvavo.app.presentation.home

import androidx.compose.foundation.background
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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvavo.app.core.common.TimeUtils
import com.talvavo.app.core.components.AegisPrimaryButton
import com.talvavo.app.core.components.InfoCard
import com.talvavo.app.core.components.StatRow
import com.talvavo.app.core.theme.AlertStrict
import com.talvavo.app.core.theme.CyanAccent
import com.talvavo.app.core.theme.ObsidianBg
import com.talvavo.app.core.theme.TextPrimary
import com.talvavo.app.core.theme.TextSecondary

/**
 * Dashboard: greeting, today's usage, discipline score, XP/level/streak, plan, the running session
 * and quick focus.
 */
@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    onNavigateToFocus: () -> Unit,
    modifier: Modifier = Modifier
) {
    val state by viewModel.uiState.collectAsState()

    // Padding comes before verticalScroll, so the 20 dp side margins stay fixed while the content
    // scrolls between them.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(ObsidianBg)
            .padding(horizontal = 20.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Spacer(modifier = Modifier.height(24.dp))
        Text(text = state.greeting, color = TextPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text(text = state.displayDate, color = TextSecondary, fontSize = 13.sp)

        Spacer(modifier = Modifier.height(16.dp))

        // Running session, or quick start when none is running
        val session = state.activeSession
        // Copying activeSession into a local val lets the null check smart-cast it, so the branch
        // below reads its fields without further null handling.
        if (session != null) {
            // The card border follows the mode: AlertStrict for strict sessions, CyanAccent
            // otherwise.
            InfoCard(border = if (session.isStrictMode) AlertStrict else CyanAccent) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = session.name,
                        color = TextPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f)
                    )
                    // The badge fill is solid AlertStrict in strict mode and cyan at 30 % alpha
                    // otherwise; StrictLabel draws the text inside it.
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = if (session.isStrictMode) AlertStrict else CyanAccent.copy(alpha = 0.3f)
                    ) {
                        StrictLabel(isStrict = session.isStrictMode)
                    }
                }
                // The time left comes from state.remainingMillis, not from the session, so it
                // changes only when the view model emits a new value.
                Text(
                    text = "Time left: ${TimeUtils.formatRemainingMillis(state.remainingMillis)}",
                    color = CyanAccent,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
                TextButton(onClick = onNavigateToFocus) {
                    Text("View Session", color = CyanAccent)
                }
            }
        } else {
            InfoCard {
                Text("Quick Focus", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Spacer(modifier = Modifier.height(8.dp))
                // Quick start always asks for 25 minutes; startQuickFocus receives only that
                // number.
                AegisPrimaryButton(
                    text = "Start 25 min Focus",
                    onClick = { viewModel.startQuickFocus(25) },
                    modifier = Modifier.fillMaxWidth()
                )
                // Both the running-session card and this panel send the user to the same focus
                // screen.
                TextButton(onClick = onNavigateToFocus) {
                    Text("Custom Session", color = CyanAccent)
                }
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Today's usage
        InfoCard {
            Text("Today", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            // Usage totals are in milliseconds and are turned into readable durations by
            // TimeUtils.formatDuration.
            StatRow("Screen time", TimeUtils.formatDuration(state.usageSummary.totalScreenTimeMs))
            StatRow("Focus time", TimeUtils.formatDuration(state.usageSummary.totalFocusTimeMs))
            StatRow("Sessions completed", state.usageSummary.sessionsCompleted.toString())
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Discipline and progress
        InfoCard {
            StatRow("Discipline score", state.disciplineScore.toString())
            StatRow("Level", "${state.currentLevel.emoji} ${state.currentLevel.displayName}")
            StatRow("XP", state.currentXp.toString())
            StatRow("Streak", "${state.currentStreak} days")
            // The plan name shows only for Pro users; everyone else reads Free, whatever
            // activePlan holds.
            StatRow("Plan", if (state.isPro) "Pro (${state.activePlan.displayName})" else "Free")
        }

        Spacer(modifier = Modifier.height(24.dp))
    }
}

/*
 * Writes a completed 25-minute session, an XP row with 1200 XP and a 3-day streak, and two block
 * attempts, then checks that the Stats screen shows the values derived from them. The data is
 * written before the activity starts and after the background seed is done.
 */
package com.talvavo.app

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talvavo.app.data.local.entity.*
import com.talvavo.app.presentation.MainActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StatsScreenTest {
    @get:Rule(order = 0) val fresh = FreshAppRule()
    // Written before MainActivity starts, once the first open's background seed (XP row last) is
    // done, so neither the seed nor a load begun earlier can overwrite what the screen shows.
    @get:Rule(order = 1) val onboarded = Onboarded {
        val now = System.currentTimeMillis()
        runBlocking {
            // withTimeout fails the test if the seed's XP row has not appeared within five
            // seconds.
            withTimeout(5000) { while (userXpDao.getXp() == null) delay(20) }
            focusSessionDao.insertSession(FocusSessionEntity(name = "Read", startEpochMs = now, endEpochMs = now,
                durationMinutes = 25, mode = "NORMAL", status = "COMPLETED", blockedPackageNames = ""))
            userXpDao.upsertXp(UserXpEntity(totalXp = 1200, currentStreak = 3))
            repeat(2) { focusEventDao.insertEvent(FocusEventEntity(sessionId = 1, eventType = "BLOCK_ATTEMPT")) }
        }
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsTodaysSessionsXpStreakAndDisciplineScoreFromTheAppsData() {
        compose.onNodeWithText("Stats").performClick()
        // 1200 XP is the Consistent level, 300 short of 1500. The score is 80 + 2 for the streak −
        // 2 × 2 for the attempts = 78.
        val expected = listOf("Focus time" to "25m", "Focus sessions" to "1", "Distraction minutes saved" to "25",
            "Level" to "⚡ Consistent", "XP" to "1200", "XP to next level" to "300", "Streak" to "3 days",
            "Score" to "78", "Streak bonus" to "+2", "Distraction penalty" to "-4")
        compose.waitUntil(5000) {
            // zipWithNext pairs each text with the one after it, so every label must be followed
            // directly by its value in layout order.
            compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().texts().zipWithNext().containsAll(expected)
        }
    }
}

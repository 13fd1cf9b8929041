/*
 * Checks that Home's quick-start button starts a normal 25-minute session named "Deep Focus", that
 * Home then shows it, and that "View Session" opens the Focus tab on it. Onboarding is marked done
 * before the activity starts, and the stored row is compared at the end.
 */
package com.talvavo.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talvavo.app.core.di.ServiceLocator
import com.talvavo.app.presentation.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The same taller window as FocusSessionTest, so the running-session controls get real size.
 */
@Config(qualifiers = "w320dp-h760dp")
@RunWith(AndroidJUnit4::class)
class HomeTest {
    private val app get() = ServiceLocator.getContainer(ApplicationProvider.getApplicationContext())

    @get:Rule(order = 0) val fresh = FreshAppRule()
    @get:Rule(order = 1) val onboarded = object : ExternalResource() {
        // Runs after FreshAppRule and before the activity starts, so Home is shown instead of
        // onboarding.
        override fun before() = app.settingsRepository.setOnboardingCompleted(true)
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) =
        compose.waitUntil(5000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun quickFocusFromHomeShowsTheRunningSessionOnHomeAndOnTheFocusTab() {
        // "Discipline score" marks the Home screen as loaded.
        waitFor("Discipline score")
        compose.onNodeWithText("Plan").assertExists()
        compose.onNodeWithText("Start 25 min Focus").performClick()
        waitFor("Time left: 2") // 25:00 .. 20:00
        compose.onNodeWithText("Deep Focus").assertExists()
        compose.onNodeWithText("NORMAL").assertExists()
        // Once a session runs, the idle quick-focus title is replaced by the running card.
        compose.onNodeWithText("Quick Focus").assertDoesNotExist()
        compose.onNodeWithText("View Session").performClick()
        waitFor("FOCUS SESSION ACTIVE")
        compose.onNodeWithText("25 minute focus commitment").assertExists()
        val s = runBlocking { app.focusSessionDao.getAllSessions() }.single()
        // Exactly one row exists, holding the quick-start defaults.
        assertEquals(listOf("Deep Focus", 25, "NORMAL", "ACTIVE"), listOf(s.name, s.durationMinutes, s.mode, s.status))
    }
}

/*
 * Runs MainActivity from a fresh app state under Robolectric. It walks the three onboarding steps
 * to the home screen, then uses the bottom bar to reach the focus setup.
 */
package com.talvavo.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talvavo.app.presentation.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    /**
     * Order 0 makes FreshAppRule wrap the compose rule, so it runs before MainActivity is
     * launched.
     */
    @get:Rule(order = 0) val fresh = FreshAppRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnOnboardingThenFinishesIntoHomeAndItsBottomBarOpensFocus() {
        compose.waitForIdle()
        // Prints the first screen's texts to the test output, which helps when the assertion below
        // fails.
        println("First screen: " + compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().texts().joinToString(" | "))
        compose.onNodeWithText("Step 1 of 3").assertExists()
        // Two "Next" presses move through steps 1 and 2. "Finish" appears only on the last step.
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("Finish").performClick()
        compose.waitForIdle()
        println("After onboarding: " + compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().texts().joinToString(" | "))
        compose.onNodeWithText("Quick Focus").assertExists()
        // "Focus" is the bottom bar entry. The next check confirms it opened the session setup
        // screen.
        compose.onNodeWithText("Focus").performClick()
        compose.onNodeWithText("Configure Session").assertExists()
    }
}

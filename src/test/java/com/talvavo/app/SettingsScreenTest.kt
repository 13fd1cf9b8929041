/*
 * Exercises the Settings tab. Permission rows fire system-settings intents, which Robolectric's
 * shadow application records instead of opening. The default-duration stepper carries through to
 * the Focus screen. A schedule saved through the dialog is stored, and toggling its switch writes
 * through to the database.
 */
package com.talvavo.app

import android.app.Application
import android.provider.Settings
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talvavo.app.presentation.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SettingsScreenTest {
    @get:Rule(order = 0) val fresh = FreshAppRule()
    @get:Rule(order = 1) val onboarded = Onboarded()
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private fun schedules() = runBlocking { app().scheduleRepository.getAllSchedulesFlow().first() }

    @Test
    fun permissionRowsOpenTheirSystemSettingsScreens() {
        compose.onNodeWithText("Settings").performClick()
        // The shadow application queues started activities, and each nextStartedActivity call
        // removes the oldest one.
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        compose.onNodeWithText("Usage Access").performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started.nextStartedActivity.action)
        compose.onNodeWithText("Notifications").performClick()
        val intent = started.nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        // The notification intent carries the app's own package, so the screen opens on this app.
        assertEquals("com.talvavo.app", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun defaultDurationSetInSettingsIsWhatFocusStartsWith() {
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithContentDescription("Increase default duration").performScrollTo().performClick()
        // One press must give 30 min.
        compose.see("30 min")
        compose.onNodeWithText("Focus").performClick()
        // The Focus screen starts from the same 30 minutes.
        compose.see("Custom Duration"); compose.see("30 min")
    }

    @Test
    fun aScheduleAddedThroughTheDialogIsStoredAndItsSwitchPersists() {
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Add Schedule").performScrollTo().performClick()
        compose.onNodeWithText("Routine Name").performTextInput("Gym")
        compose.onNodeWithText("Weekends").performScrollTo().performClick()
        compose.onNodeWithText("Save Routine").performScrollTo().performClick()
        // Dialog defaults of 09:00 to 17:00 give 480 minutes.
        compose.see("Weekends • 480 min"); compose.see("Gym")
        val s = schedules().single()
        // Weekends is mask 65, bits 0 and 6: the two days that mask 62 in DomainRulesTest leaves
        // out.
        assertEquals(listOf(9, 0, 17, 0, 65), listOf(s.startHour, s.startMinute, s.endHour, s.endMinute, s.daysOfWeekBitmask))
        // The new schedule's switch is the last toggleable node, and it starts on.
        val switch = compose.onAllNodes(isToggleable()).onLast()
        switch.performScrollTo().assertIsOn().performClick()
        // Turning it off first reaches the stored row.
        compose.waitUntil(5000) { !schedules().single().isEnabled }
        // assertIsOff throws until the switch redraws, so runCatching turns it into a poll.
        compose.waitUntil(5000) { runCatching { switch.assertIsOff() }.isSuccess }
    }
}

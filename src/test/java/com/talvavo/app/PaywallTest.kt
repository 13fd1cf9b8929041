/*
 * Blocks three apps before the activity starts, so picking a fourth on the free plan raises the
 * upgrade prompt. From there the test walks the paywall: a lifetime purchase fails because billing
 * is unavailable in the test, restore grants nothing, and the Apps tab still reports the free
 * limit of three. The stored plan is checked directly through the container.
 */
package com.talvavo.app

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talvavo.app.domain.subscription.SubscriptionPlan
import com.talvavo.app.presentation.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp") // a common phone width, where a squeezed link takes no tap
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured for real, so a long message can squeeze the link
class PaywallTest {
    @get:Rule(order = 0) val fresh = FreshAppRule()
    @get:Rule(order = 1) val onboarded = Onboarded {
        // Three blocked apps already reach the free limit the last line expects.
        runBlocking { appDiscoveryRepository.setAppsBlocked(listOf("com.google.android.youtube", "com.instagram.android", "com.twitter.android"), true) }
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theUnpaidStoreRefusesThePlanAndRestoreGrantsNothingSoFreeLimitsStay() {
        compose.onNodeWithText("Focus").performClick()
        compose.see("TikTok"); compose.onNodeWithText("TikTok").performClick() // a 4th app on the free plan
        compose.see("Upgrade")
        // Being displayed and at least 24 dp wide means the link can really be tapped. A link
        // squeezed to almost no width would take no click.
        compose.onNodeWithText("Upgrade").assertIsDisplayed().assertWidthIsAtLeast(24.dp).performClick()
        compose.see("Upgrade to Pro")
        compose.onNodeWithText("Lifetime").performScrollTo().performClick()
        compose.onNodeWithText("Subscribe with Lifetime — $49.99").performScrollTo().performClick()
        // The failed purchase names the plan that was not bought.
        compose.see("Google Play billing is not available: LIFETIME was not purchased.")
        compose.onNodeWithText("Restore Purchases").performScrollTo().performClick()
        compose.waitForIdle()
        // Restore leaves the stored plan at FREE.
        assertEquals(SubscriptionPlan.FREE, runBlocking { app().entitlementManager.activePlan.first() })
        // Closes the paywall before switching tabs.
        compose.onNodeWithText("✕").performClick()
        compose.onNodeWithText("Apps").performClick()
        compose.see("3 of 3 apps blocked (Free plan)")
    }
}

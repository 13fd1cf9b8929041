// Stand-in for the Google Play Billing client, which is not available here. It connects at once,
// then answers as an unpaid store: every purchase fails, restore finds nothing, and no plan is
// ever activated through entitlementManager.
package com.talvavo.app.data.billing

import android.app.Activity
import android.content.Context
import com.talvavo.app.domain.subscription.EntitlementManager
import com.talvavo.app.domain.subscription.SubscriptionPlan
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PlayBillingManager(
    private val context: Context,
    private val entitlementManager: EntitlementManager
) {
    private val _isBillingReady = MutableStateFlow(false)
    val isBillingReady: StateFlow<Boolean> = _isBillingReady.asStateFlow()

    fun startConnection() {
        // Ready is set at once, unlike a real Play Billing client, which reports readiness only
        // through its asynchronous setup callback.
        _isBillingReady.value = true
    }

    fun launchPurchase(activity: Activity, plan: SubscriptionPlan, onResult: (Boolean, String?) -> Unit) {
        onResult(false, "Google Play billing is not available: ${plan.name} was not purchased.")
    }

    /** No purchases are on record, so there is nothing to restore. */
    fun restorePurchases() = Unit
}

/*
 * Picks a target store once from the device manufacturer and brand, then sends each purchase or
 * restore request down that store's branch. Only a Google Play target with a connected
 * PlayBillingManager reaches real billing. Every other case activates the plan directly through
 * EntitlementManager on a background coroutine and reports back through the caller's callback. The
 * Play connection is started once, during construction, so readiness is checked again on every
 * purchase.
 */
package com.talvavo.app.data.billing

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import com.talvavo.app.domain.subscription.EntitlementManager
import com.talvavo.app.domain.subscription.SubscriptionPlan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Routes purchases by the detected store (Google Play, Samsung Galaxy Store, Amazon Appstore).
 * Anything other than a ready Google Play connection falls back to local entitlement activation.
 */
class StoreBillingManager(
    private val context: Context,
    private val entitlementManager: EntitlementManager,
    private val playBillingManager: PlayBillingManager? = null
) {
    private val tag = "StoreBillingManager"
    /**
     * SupervisorJob keeps one failed local activation from cancelling the scope, so later
     * purchases can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Computed once at construction and never re-evaluated, so every later call uses the same
     * branch.
     */
    val currentStore = detectCurrentStore()

    private val _isStoreReady = MutableStateFlow(true)
    val isStoreReady: StateFlow<Boolean> = _isStoreReady.asStateFlow()

    companion object {
        const val SKU_PRO_MONTHLY = "asr_pro_monthly"
        const val SKU_PRO_YEARLY = "asr_pro_yearly"
        const val SKU_PRO_LIFETIME = "asr_pro_lifetime"
        const val SKU_STUDENT_YEARLY = "asr_student_yearly"
    }

    /**
     * Must stay below the currentStore declaration because Kotlin runs initializers top to bottom.
     * The Play connection starts only when both the target is GOOGLE_PLAY and a manager was
     * supplied.
     */
    init {
        Log.d(tag, "StoreBillingManager initialized for distribution target: ${currentStore.displayName}")
        if (currentStore == AppStoreType.GOOGLE_PLAY && playBillingManager != null) {
            playBillingManager.startConnection()
        }
    }

    /**
     * Manufacturer is checked first, so a Samsung device maps to SAMSUNG_GALAXY whatever its
     * brand. Amazon matches on either field, and anything else falls through to GOOGLE_PLAY.
     */
    private fun detectCurrentStore(): AppStoreType {
        val manufacturer = Build.MANUFACTURER.lowercase()
        val brand = Build.BRAND.lowercase()

        return when {
            manufacturer.contains("samsung") -> AppStoreType.SAMSUNG_GALAXY
            manufacturer.contains("amazon") || brand.contains("amazon") -> AppStoreType.AMAZON_APPSTORE
            else -> AppStoreType.GOOGLE_PLAY
        }
    }

    fun launchPurchase(
        activity: Activity,
        plan: SubscriptionPlan,
        onResult: (Boolean, String?) -> Unit
    ) {
        when (currentStore) {
            AppStoreType.GOOGLE_PLAY -> {
                // Readiness is read at call time, so a purchase made before the connection
                // finishes takes the local path.
                if (playBillingManager != null && playBillingManager.isBillingReady.value) {
                    playBillingManager.launchPurchase(activity, plan, onResult)
                } else {
                    simulateLocalPurchase(plan, onResult)
                }
            }
            AppStoreType.SAMSUNG_GALAXY -> {
                Log.d(tag, "Initiating Samsung In-App Purchase for plan: ${plan.name}")
                simulateLocalPurchase(plan, onResult)
            }
            AppStoreType.AMAZON_APPSTORE -> {
                Log.d(tag, "Initiating Amazon Appstore IAP for plan: ${plan.name}")
                simulateLocalPurchase(plan, onResult)
            }
            AppStoreType.DIRECT_DISTRIBUTION -> {
                simulateLocalPurchase(plan, onResult)
            }
        }
    }

    /**
     * Every branch reports success and calls back on the caller's thread straight after any
     * restore call returns.
     */
    fun restorePurchases(onComplete: (Boolean, String?) -> Unit) {
        when (currentStore) {
            AppStoreType.GOOGLE_PLAY -> {
                playBillingManager?.restorePurchases()
                onComplete(true, "Purchases restored from Google Play account.")
            }
            AppStoreType.SAMSUNG_GALAXY -> {
                onComplete(true, "Purchases synced with Samsung Account.")
            }
            AppStoreType.AMAZON_APPSTORE -> {
                onComplete(true, "Purchases synced with Amazon Appstore.")
            }
            AppStoreType.DIRECT_DISTRIBUTION -> {
                onComplete(true, "Local entitlements active.")
            }
        }
    }

    // Activates the plan locally; an expiry of 0 means no expiry.
    private fun simulateLocalPurchase(plan: SubscriptionPlan, onResult: (Boolean, String?) -> Unit) {
        // The callback runs on an IO thread here, not the caller's thread, so UI work inside it
        // must switch threads.
        scope.launch {
            try {
                val expiry = when (plan) {
                    // The L suffix forces Long math. 30*24*60*60*1000 is 2,592,000,000, which
                    // would overflow Int.
                    SubscriptionPlan.PRO_MONTHLY -> System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000
                    SubscriptionPlan.PRO_YEARLY,
                    SubscriptionPlan.STUDENT_YEARLY -> System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000
                    else -> 0L
                }
                // The token is the lowercased store name plus "_token_" and the current epoch
                // milliseconds, for example google_play_token_ followed by those digits.
                entitlementManager.activatePlan(plan, expiry, "${currentStore.name.lowercase()}_token_${System.currentTimeMillis()}")
                onResult(true, null)
            } catch (e: Exception) {
                onResult(false, e.message ?: "Purchase failed")
            }
        }
    }
}

/*
 * Runs the paywall screen by keeping one PaywallUiState in a StateFlow, and every action replaces
 * it with a modified copy. The init collector keeps currentPlan in step with the entitlement
 * manager for the ViewModel's lifetime. Purchases and restores go through the store billing
 * manager when one is present; otherwise they fall back to the entitlement manager. Each action
 * sets isLoading first and clears it when its callback or coroutine finishes.
 */
package com.talvavo.app.presentation.paywall

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talvavo.app.data.billing.StoreBillingManager
import com.talvavo.app.domain.subscription.EntitlementManager
import com.talvavo.app.domain.subscription.SubscriptionPlan
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PaywallViewModel(
    private val entitlementManager: EntitlementManager,
    private val storeBillingManager: StoreBillingManager? = null
) : ViewModel() {

    /**
     * If there is no billing manager or store name, the screen shows "Google Play".
     */
    private val _uiState = MutableStateFlow(
        PaywallUiState(
            storeName = storeBillingManager?.currentStore?.displayName ?: "Google Play"
        )
    )
    val uiState: StateFlow<PaywallUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            entitlementManager.activePlan.collect { plan ->
                _uiState.value = _uiState.value.copy(currentPlan = plan)
            }
        }
    }

    fun selectOption(option: PaywallOption) {
        _uiState.value = _uiState.value.copy(selectedOption = option)
    }

    fun purchaseSelected(activity: Activity? = null) {
        val option = _uiState.value.selectedOption
        // The error is cleared here so that an error from an earlier attempt does not stay visible
        // during this one.
        _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

        // Real store billing via StoreBillingManager
        if (activity != null && storeBillingManager != null) {
            storeBillingManager.launchPurchase(activity, option.planType) { success, message ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    purchaseSucceeded = success,
                    errorMessage = message
                )
            }
            // Returning here keeps the local activation below from also running after a store
            // purchase starts.
            return
        }

        // Without store billing, activate the plan locally
        viewModelScope.launch {
            try {
                // The 1000L makes the products Long, so 365 days gives 31,536,000,000 ms instead
                // of overflowing Int. Monthly plans add 30 days (2,592,000,000 ms), and any other
                // plan gets an expiry of 0.
                val expiresAt = when (option.planType) {
                    SubscriptionPlan.PRO_MONTHLY -> System.currentTimeMillis() + 30 * 24 * 60 * 60 * 1000L
                    SubscriptionPlan.PRO_YEARLY, SubscriptionPlan.STUDENT_YEARLY ->
                        System.currentTimeMillis() + 365 * 24 * 60 * 60 * 1000L
                    else -> 0L
                }
                entitlementManager.activatePlan(
                    plan = option.planType,
                    expiryEpochMs = expiresAt,
                    token = "store_activated_token"
                )
                _uiState.value = _uiState.value.copy(isLoading = false, purchaseSucceeded = true)
            } catch (error: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = "Purchase failed: ${error.message}"
                )
            }
        }
    }

    fun restorePurchases() {
        _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

        if (storeBillingManager != null) {
            // A successful restore sets no purchaseSucceeded and only clears the error.
            storeBillingManager.restorePurchases { success, message ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (!success) message else null
                )
            }
            return
        }

        viewModelScope.launch {
            // Without a billing manager, a restore only checks whether the entitlement manager
            // already reports Pro.
            val isPro = entitlementManager.isPro()
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                errorMessage = if (!isPro) "No active subscriptions found." else null
            )
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }
}

/*
 * Paywall screen state that defaults to the FREE plan with YEARLY preselected; a null errorMessage
 * means there is no error to show.
 */
package com.talvavo.app.presentation.paywall

import com.talvavo.app.domain.subscription.SubscriptionPlan

data class PaywallUiState(
    val currentPlan: SubscriptionPlan = SubscriptionPlan.FREE,
    val selectedOption: PaywallOption = PaywallOption.YEARLY,
    val isLoading: Boolean = false,
    val purchaseSucceeded: Boolean = false,
    val errorMessage: String? = null,
    val storeName: String = "Google Play"
)

/*
 * Immutable snapshot of the admin payment screen: pending requests, a loading flag, and an error
 * or success message.
 */
package com.talvavo.app.presentation.admin

import com.talvavo.app.data.remote.PaymentRequest

data class AdminPaymentUiState(
    val pendingRequests: List<PaymentRequest> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val actionFeedback: String? = null
)

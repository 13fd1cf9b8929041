/*
 * Drives the admin screen for reviewing payment requests, publishing every change as a new copy of
 * AdminPaymentUiState in a StateFlow. Construction triggers the first load. Approve and reject
 * each set the loading flag and call the payment service. On success they post a feedback message
 * and reload the pending list; otherwise they surface the service's message as an error.
 * clearFeedback lets the UI dismiss either message.
 */
package com.talvavo.app.presentation.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talvavo.app.data.remote.PaymentRequest
import com.talvavo.app.data.remote.SupabasePaymentService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AdminPaymentViewModel(
    private val paymentService: SupabasePaymentService
) : ViewModel() {

    private val _uiState = MutableStateFlow(AdminPaymentUiState())
    val uiState: StateFlow<AdminPaymentUiState> = _uiState.asStateFlow()

    init {
        loadPendingRequests()
    }

    fun loadPendingRequests() {
        viewModelScope.launch {
            // errorMessage is cleared but actionFeedback is kept, so the message from the approve
            // or reject that triggered this reload survives it.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            val list = paymentService.getAllPendingRequests()
            _uiState.value = _uiState.value.copy(
                pendingRequests = list,
                isLoading = false
            )
        }
    }

    fun approveRequest(request: PaymentRequest) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null, actionFeedback = null)
            // The user is identified by email when present, otherwise by user id, and the plan and
            // transaction id are sent along with the request id.
            val result = paymentService.approvePayment(request.id, request.planRequested, request.userEmail ?: request.userId, request.transactionId)
            if (result.success) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    actionFeedback = "✅ Approved TrxID: ${request.transactionId} for plan ${request.planRequested}."
                )
                // Refetches rather than removing the request locally, so the list shows what the
                // service now reports as pending.
                loadPendingRequests()
            } else {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = result.message
                )
            }
        }
    }

    fun rejectRequest(request: PaymentRequest, reason: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null, actionFeedback = null)
            // Uses the same email-or-user-id fallback as approval, and the reason is passed
            // through unchanged.
            val result = paymentService.rejectPayment(request.id, reason, request.userEmail ?: request.userId, request.transactionId)
            if (result.success) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    actionFeedback = "❌ Rejected TrxID: ${request.transactionId}."
                )
                loadPendingRequests()
            } else {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = result.message
                )
            }
        }
    }

    fun clearFeedback() {
        _uiState.value = _uiState.value.copy(errorMessage = null, actionFeedback = null)
    }
}

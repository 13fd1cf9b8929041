// Stand-in for the remote payment-review backend, which is not available here: no request is ever
// pending, so every approval or rejection names an unknown request and is refused. It grants nothing.
package com.talvavo.app.data.remote

class SupabasePaymentService(private val authService: SupabaseAuthService) {
    suspend fun getAllPendingRequests(): List<PaymentRequest> = emptyList()

    suspend fun approvePayment(requestId: String, plan: String, user: String, transactionId: String): AdminActionResult =
        refuseUnknown(requestId, transactionId)

    suspend fun rejectPayment(requestId: String, reason: String, user: String, transactionId: String): AdminActionResult =
        refuseUnknown(requestId, transactionId)

    private fun refuseUnknown(requestId: String, transactionId: String): AdminActionResult =
        AdminActionResult(false, "No pending payment request $requestId (TrxID: $transactionId).")
}

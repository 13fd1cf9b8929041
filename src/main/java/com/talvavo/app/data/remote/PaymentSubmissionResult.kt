/*
 * Success flag and message are required; requestId defaults to null when omitted.
 */
package com.talvavo.app.data.remote

data class PaymentSubmissionResult(
    val success: Boolean,
    val message: String,
    val requestId: String? = null
)

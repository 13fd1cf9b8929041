/*
 * Payment record with amount as a Double and status as free text; currency defaults to "BDT",
 * while rejectionReason, createdAt, reviewedAt and userEmail default to null.
 */
package com.talvavo.app.data.remote

data class PaymentRequest(
    val id: String,
    val userId: String,
    val paymentMethod: String,
    val senderNumber: String,
    val transactionId: String,
    val amount: Double,
    val currency: String = "BDT",
    val planRequested: String,
    val status: String,
    val rejectionReason: String? = null,
    val createdAt: String? = null,
    val reviewedAt: String? = null,
    val userEmail: String? = null
)

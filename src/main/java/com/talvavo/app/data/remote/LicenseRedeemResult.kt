/*
 * Success flag and message are required; plan defaults to null when omitted.
 */
package com.talvavo.app.data.remote

data class LicenseRedeemResult(
    val success: Boolean,
    val plan: String? = null,
    val message: String
)

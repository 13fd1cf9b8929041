/*
 * Holds an admin action's outcome as a success flag and message.
 */
package com.talvavo.app.data.remote

data class AdminActionResult(
    val success: Boolean,
    val message: String
)

/*
 * Sealed result type, so a when over it can be exhaustive without an else branch.
 */
package com.talvavo.app.data.remote

sealed class AuthResult {
    data class Success(
        val user: AuthUser,
        val message: String
    ) : AuthResult()

    data class EmailVerificationRequired(
        val email: String,
        val message: String
    ) : AuthResult()

    /**
     * Error's code defaults to null when none is given.
     */
    data class Error(
        val message: String,
        val code: Int? = null
    ) : AuthResult()
}

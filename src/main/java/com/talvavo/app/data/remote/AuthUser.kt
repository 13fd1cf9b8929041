/*
 * Only id and email are required; other fields default to null.
 */
package com.talvavo.app.data.remote

data class AuthUser(
    val id: String,
    val email: String,
    val displayName: String? = null,
    val accessToken: String? = null,
    val avatarUri: String? = null
)

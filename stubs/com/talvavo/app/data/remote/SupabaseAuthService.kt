// Stand-in for the remote sign-in service, which is not available here: nobody is signed in, and
// a display name can only change for a signed-in user.
package com.talvavo.app.data.remote

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SupabaseAuthService(private val context: Context) {
    private val _currentUser = MutableStateFlow<AuthUser?>(null)
    val currentUser: StateFlow<AuthUser?> = _currentUser.asStateFlow()

    fun updateDisplayName(name: String) {
        _currentUser.value = _currentUser.value?.copy(displayName = name)
    }
}

// Stand-in for the remote sync backend, which is not available here; nothing calls it.
package com.talvavo.app.data.remote

import com.talvavo.app.data.local.dao.SubscriptionDao
import com.talvavo.app.data.local.dao.UserXpDao

class SupabaseSyncService(
    private val authService: SupabaseAuthService,
    private val userXpDao: UserXpDao,
    private val subscriptionDao: SubscriptionDao
)

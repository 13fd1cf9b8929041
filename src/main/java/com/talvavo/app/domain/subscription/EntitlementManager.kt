/*
 * Works out the user's paid-feature limits from one stored subscription row. The activePlan flow
 * maps that row to a plan for observers, while the suspend checks read it fresh on each call
 * through isPro. Every can-use and max check comes down to that one boolean. activatePlan and
 * downgradeToFree replace the row by upsert.
 */
package com.talvavo.app.domain.subscription

import com.talvavo.app.data.local.dao.SubscriptionDao
import com.talvavo.app.data.local.entity.SubscriptionEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class EntitlementManager(private val subscriptionDao: SubscriptionDao) {

    /**
     * A missing row is emitted as FREE, and expiry is not checked here, only in isPro.
     */
    val activePlan: Flow<SubscriptionPlan> = subscriptionDao.observeSubscription().map { entity ->
        entity?.toSubscriptionPlan() ?: SubscriptionPlan.FREE
    }

    suspend fun isPro(): Boolean {
        val sub = subscriptionDao.getSubscription() ?: return false
        val plan = sub.toSubscriptionPlan()
        if (plan == SubscriptionPlan.FREE) return false
        // LIFETIME returns before the expiry check, so its stored expiry is never read.
        if (plan == SubscriptionPlan.LIFETIME) return true
        // An expiry of 0 means the plan does not expire
        return sub.expiryEpochMs == 0L || sub.expiryEpochMs > System.currentTimeMillis()
    }

    /**
     * Int.MAX_VALUE stands for no limit, so a free user asking for 240 minutes fails
     * canCommitStrictSession because 240 > 180.
     */
    suspend fun maxStrictDurationMinutes(): Int = if (isPro()) Int.MAX_VALUE else 180

    suspend fun strictModePresets(): List<Int> = if (isPro()) {
        listOf(15, 30, 60, 90, 120, 180, 240, 360, 720)
    } else {
        listOf(15, 30, 60, 90, 120, 180)
    }

    suspend fun maxBlockedApps(): Int = if (isPro()) Int.MAX_VALUE else 3

    /**
     * The strict less-than means that, with the free limit of 3, a count of 2 allows one more and
     * a count of 3 does not.
     */
    suspend fun canBlockMoreApps(currentCount: Int): Boolean = currentCount < maxBlockedApps()

    suspend fun canCommitStrictSession(durationMinutes: Int): Boolean =
        durationMinutes <= maxStrictDurationMinutes()

    suspend fun canUseAdvancedStrictMode(): Boolean = isPro()

    suspend fun canUseWebsiteBlocking(): Boolean = isPro()

    suspend fun canUseNotificationShield(): Boolean = isPro()

    suspend fun canUseAdaptiveFriction(): Boolean = isPro()

    suspend fun canCreateUnlimitedProfiles(): Boolean = isPro()

    suspend fun canUseAdvancedSchedules(): Boolean = isPro()

    suspend fun canViewDeepAnalytics(): Boolean = isPro()

    suspend fun maxProfiles(): Int = if (isPro()) Int.MAX_VALUE else 4

    suspend fun activatePlan(plan: SubscriptionPlan, expiryEpochMs: Long = 0L, token: String = "") {
        subscriptionDao.upsertSubscription(
            SubscriptionEntity(
                planType = plan.name,
                expiryEpochMs = expiryEpochMs,
                purchaseToken = token,
                updatedAtEpochMs = System.currentTimeMillis(),
            ),
        )
    }

    suspend fun downgradeToFree() {
        subscriptionDao.upsertSubscription(
            SubscriptionEntity(
                planType = "FREE",
            ),
        )
    }

    /**
     * An unknown planType string falls back to FREE, so isPro returns false for it.
     */
    private fun SubscriptionEntity.toSubscriptionPlan(): SubscriptionPlan =
        SubscriptionPlan.values().firstOrNull { it.name == planType } ?: SubscriptionPlan.FREE
}

package com.talvavo.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "subscriptions")
data class SubscriptionEntity(
    @PrimaryKey val id: Int = 1,
    val planType: String = "FREE",
    val expiryEpochMs: Long = 0L,
    val purchaseToken: String = "",
    val updatedAtEpochMs: Long = System.currentTimeMillis()
)

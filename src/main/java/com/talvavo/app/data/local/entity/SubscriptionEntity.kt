package com.talvavo.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "subscription")
data class SubscriptionEntity(
    @PrimaryKey val id: Int = 0,
    val planType: String = "FREE",
    val expiryEpochMs: Long = 0L,
    val purchaseToken: String = "",
    val updatedAtEpochMs: Long = System.currentTimeMillis()
)

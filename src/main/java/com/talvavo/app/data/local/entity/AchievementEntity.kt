/*
 * Room row for one earned achievement, keyed by achievementId; earnedAtEpochMs defaults to the
 * time the object is constructed.
 */
package com.talvavo.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "achievements")
data class AchievementEntity(
    @PrimaryKey val achievementId: String,
    val name: String,
    val description: String,
    val xpReward: Int,
    val earnedAtEpochMs: Long = System.currentTimeMillis(),
)

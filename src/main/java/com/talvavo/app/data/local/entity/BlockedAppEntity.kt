/*
 * Room row for a blocked app, with mapping to and from the AppInfo domain model.
 */
package com.talvavo.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.talvavo.app.domain.model.AppCategory
import com.talvavo.app.domain.model.AppInfo

/**
 * Persisted list of apps the user has marked as blocked.
 */
@Entity(tableName = "blocked_apps")
data class BlockedAppEntity(
    @PrimaryKey val packageName: String,
    val appName: String,
    val category: String = "OTHER",
    val isDefaultBlocked: Boolean = false,
    /** Timestamp (epoch ms) of last intervention on this app (0 = never). */
    val lastInterventionEpochMs: Long = 0L,
) {
    /**
     * Every stored row maps to isBlocked = true, and a category string that matches no AppCategory
     * falls back to OTHER instead of throwing.
     */
    fun toDomain(): AppInfo = AppInfo(
        packageName = packageName,
        appName = appName,
        category = try { AppCategory.valueOf(category) } catch (_: Throwable) { AppCategory.OTHER },
        isBlocked = true,
    )

    companion object {
        // isDefaultBlocked takes app.isBlocked and lastInterventionEpochMs stays 0, so saving this
        // over an existing row with REPLACE resets that timestamp.
        fun fromDomain(app: AppInfo): BlockedAppEntity = BlockedAppEntity(
            packageName = app.packageName,
            appName = app.appName,
            category = app.category.name,
            isDefaultBlocked = app.isBlocked,
        )
    }
}

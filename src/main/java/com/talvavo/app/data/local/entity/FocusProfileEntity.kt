/*
 * Room row for a named focus profile; its blocked-app list is stored as one comma-joined string
 * and converted to and from a list by the two mappers.
 */
package com.talvavo.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.talvavo.app.domain.model.FocusProfile

/**
 * Only defaults are set here; isDefault is a plain flag, and nothing in this class limits how many
 * rows carry it.
 */
@Entity(tableName = "focus_profiles")
data class FocusProfileEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val iconName: String = "shield",
    val defaultDurationMinutes: Int = 25,
    val isStrictModeDefault: Boolean = false,
    // Comma-separated package names
    val blockedPackageNames: String = "",
    val isDefault: Boolean = false
) {
    /**
     * A blank string yields an empty list; otherwise parts are trimmed and empties dropped, so "
     * a, b,,c " becomes [a, b, c].
     */
    fun toDomain() = FocusProfile(
        id = id,
        name = name,
        iconName = iconName,
        defaultDurationMinutes = defaultDurationMinutes,
        isStrictModeDefault = isStrictModeDefault,
        blockedPackageNames = if (blockedPackageNames.isBlank()) emptyList()
            else blockedPackageNames.split(",").map { it.trim() }.filter { it.isNotEmpty() },
        isDefault = isDefault
    )

    companion object {
        fun fromDomain(profile: FocusProfile) = FocusProfileEntity(
            id = profile.id,
            name = profile.name,
            iconName = profile.iconName,
            defaultDurationMinutes = profile.defaultDurationMinutes,
            isStrictModeDefault = profile.isStrictModeDefault,
            blockedPackageNames = profile.blockedPackageNames.joinToString(","),
            isDefault = profile.isDefault
        )
    }
}

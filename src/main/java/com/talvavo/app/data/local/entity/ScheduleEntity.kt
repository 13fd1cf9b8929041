/*
 * Room row for a recurring focus schedule with its start and end time and a days-of-week bitmask,
 * mapped to and from the domain Schedule. Blocked packages are stored as a comma-joined string,
 * and a derived startTime column is kept for ordering.
 */
package com.talvavo.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.talvavo.app.domain.model.Schedule

/**
 * startTime is filled in only at construction, so 9:30 gives 570. A copy() that changes startHour
 * or startMinute keeps the old startTime unless it is passed too.
 */
@Entity(tableName = "focus_schedules")
data class ScheduleEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val startHour: Int,
    val startMinute: Int,
    val endHour: Int,
    val endMinute: Int,
    val daysOfWeekBitmask: Int,
    val profileId: Long? = null,
    val blockedPackageNames: String = "",
    val isStrictMode: Boolean = false,
    val isEnabled: Boolean = true,
    /** Minutes of the day the schedule starts at; the schedule list is ordered by it. */
    val startTime: Int = startHour * 60 + startMinute
) {
    /**
     * startTime is not passed on, because the domain model keeps only the hour and minute fields.
     * Packages are parsed as in FocusSessionEntity.
     */
    fun toDomain(): Schedule = Schedule(
        id = id,
        name = name,
        startHour = startHour,
        startMinute = startMinute,
        endHour = endHour,
        endMinute = endMinute,
        daysOfWeekBitmask = daysOfWeekBitmask,
        profileId = profileId,
        blockedPackageNames = if (blockedPackageNames.isBlank()) emptyList()
        else blockedPackageNames.split(",").map(String::trim).filter(String::isNotEmpty),
        isStrictMode = isStrictMode,
        isEnabled = isEnabled
    )

    companion object {
        // startTime is left to its default, so it always matches the schedule's start hour and
        // minute.
        fun fromDomain(schedule: Schedule): ScheduleEntity = ScheduleEntity(
            id = schedule.id,
            name = schedule.name,
            startHour = schedule.startHour,
            startMinute = schedule.startMinute,
            endHour = schedule.endHour,
            endMinute = schedule.endMinute,
            daysOfWeekBitmask = schedule.daysOfWeekBitmask,
            profileId = schedule.profileId,
            blockedPackageNames = schedule.blockedPackageNames.joinToString(","),
            isStrictMode = schedule.isStrictMode,
            isEnabled = schedule.isEnabled
        )
    }
}

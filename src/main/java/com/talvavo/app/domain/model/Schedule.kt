/*
 * Describes a recurring blocking window by its start and end clock times, a weekday bitmask and
 * the packages it blocks.
 */
package com.talvavo.app.domain.model

data class Schedule(
    val id: Long = 0L,
    val name: String,
    val startHour: Int,
    val startMinute: Int,
    val endHour: Int,
    val endMinute: Int,
    val daysOfWeekBitmask: Int,
    val profileId: Long? = null,
    val blockedPackageNames: List<String> = emptyList(),
    val isStrictMode: Boolean = false,
    val isEnabled: Boolean = true
) {
    val durationMinutes: Int get() {
        val start = startHour * 60 + startMinute
        val end = endHour * 60 + endMinute
        // An end before the start wraps past midnight, so 22:00 to 06:00 gives 120 + 360 = 480
        // minutes, and equal times give 0.
        return if (end >= start) end - start else (24 * 60 - start) + end
    }
}

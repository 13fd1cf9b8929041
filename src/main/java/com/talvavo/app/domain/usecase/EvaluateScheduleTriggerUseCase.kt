package com.talvavo.app.domain.usecase

import com.talvavo.app.core.common.TimeUtils
import com.talvavo.app.domain.model.Schedule
import com.talvavo.app.domain.repository.ScheduleRepository
import java.util.Calendar

class EvaluateScheduleTriggerUseCase(
    private val scheduleRepository: ScheduleRepository
) {
    /**
     * Evaluates if the current system time and day-of-week bitmask match any enabled schedule.
     * Returns the list of Schedules that are currently active and active for the day.
     */
    suspend fun getMatchingSchedulesForNow(currentTimeMs: Long = System.currentTimeMillis()): List<Schedule> {
        val enabledSchedules = scheduleRepository.getEnabledSchedules()
        if (enabledSchedules.isEmpty()) return emptyList()

        // Calendar.getInstance() uses the device's default time zone, so the day and minutes below
        // are local wall-clock values.
        val cal = Calendar.getInstance().apply { timeInMillis = currentTimeMs }
        val calendarDayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
        val currentCalTimeMins = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)

        return enabledSchedules.filter { schedule ->
            // 1. Check if today is an active scheduled day
            val isDayActivated = TimeUtils.isDaySelected(schedule.daysOfWeekBitmask, calendarDayOfWeek)
            if (!isDayActivated) return@filter false

            // 2. Check if the current time is inside start and end hours
            val start = schedule.startHour * 60 + schedule.startMinute
            val end = schedule.endHour * 60 + schedule.endMinute

            // The range is half-open, so the end minute itself never matches. If start equals end
            // the range is empty. For example, 09:00–17:00 gives 540..539, which matches 16:59 but
            // not 17:00.
            val isInTimeRange = if (start <= end) {
                currentCalTimeMins in start until end
            } else {
                // Handle ranges that cross midnight (e.g. 22:00 to 07:00)
                currentCalTimeMins >= start || currentCalTimeMins < end
            }

            isInTimeRange
        }
    }
}

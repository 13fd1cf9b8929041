/*
 * Stateless date and time helpers. They give day boundaries in the device's default time zone,
 * greetings and date strings, and display text for clock times, weekday bitmasks and durations.
 */
package com.talvavo.app.core.common

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtils {

    private val dayShortNames = listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")

    /**
     * Clears the time fields of the given instant, which gives local midnight at the start of that
     * day.
     */
    fun getStartOfDay(timeMs: Long = System.currentTimeMillis()): Long =
        Calendar.getInstance().apply {
            timeInMillis = timeMs
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

    fun getEndOfDay(timeMs: Long = System.currentTimeMillis()): Long =
        Calendar.getInstance().apply {
            timeInMillis = getStartOfDay(timeMs)
            // Adding a calendar day instead of 86,400,000 ms keeps the bound right on days that
            // DST makes 23 or 25 hours long. Subtracting 1 then gives the day's last millisecond.
            add(Calendar.DAY_OF_YEAR, 1)
        }.timeInMillis - 1

    /**
     * Locale.US keeps the digits ASCII whatever the device language.
     */
    fun getTodayDateString(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /**
     * Hours 5–11 give morning, 12–16 afternoon, and 17 through 4 evening.
     */
    fun getGreeting(): String = when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
        in 5..11 -> "Good morning"
        in 12..16 -> "Good afternoon"
        else -> "Good evening"
    }

    fun getFormattedDisplayDate(): String =
        SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(Date())

    /** Bit 0 is Sunday through bit 6 Saturday, so 127 is every day, 62 weekdays, 65 the weekend. */
    fun isDaySelected(daysOfWeekBitmask: Int, calendarDayOfWeek: Int): Boolean =
        (daysOfWeekBitmask and (1 shl (calendarDayOfWeek - Calendar.SUNDAY))) != 0

    fun formatTimeOfDay(hour: Int, minute: Int): String =
        String.format(Locale.US, "%02d:%02d", hour, minute)

    /**
     * Only bits 0–6 count. A mask of 10 (bits 1 and 3) falls to the else branch and reads "Mon,
     * Wed", and a mask of 0 gives an empty string.
     */
    fun formatDaysOfWeek(daysOfWeekBitmask: Int): String = when (daysOfWeekBitmask and 127) {
        127 -> "Every day"
        62 -> "Weekdays"
        65 -> "Weekends"
        else -> dayShortNames.filterIndexed { i, _ -> (daysOfWeekBitmask and (1 shl i)) != 0 }.joinToString(", ")
    }

    /** Whole minutes as "1h 05m" or "25m". */
    fun formatDuration(millis: Long): String {
        // Integer division drops partial minutes: 3,900,000 ms is 65 minutes, shown "1h 05m", and
        // 59,999 ms shows "0m".
        val totalMinutes = millis / 60_000
        val hours = totalMinutes / 60
        val minutes = totalMinutes % 60
        return if (hours > 0) "${hours}h ${minutes.toString().padStart(2, '0')}m" else "${minutes}m"
    }

    fun formatRemainingMillis(millis: Long): String {
        // Negative input counts as zero and partial seconds round up, so 1,001 ms shows "00:02"
        // and 3,661,000 ms shows "1:01:01".
        val totalSeconds = (millis.coerceAtLeast(0L) + 999) / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }
}

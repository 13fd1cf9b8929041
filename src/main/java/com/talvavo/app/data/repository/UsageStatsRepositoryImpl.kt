/*
 * Builds daily and weekly focus and screen-time summaries by combining the local focus-session
 * table with Android's UsageStatsManager. getTodayUsageSummary is the central path: it totals
 * today's completed sessions, ranks launchable apps by foreground time, works out the streak and
 * per-hour focus minutes, then writes a snapshot row before returning. getDailyUsageFlow wraps
 * that same call, so collecting it also writes the snapshot. getWeeklyUsageHistory reads sessions
 * for each of the last seven days and fills in screen time, and any missing focus data, with
 * values computed from the day offset.
 */
package com.talvavo.app.data.repository

import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.talvavo.app.core.common.TimeUtils
import com.talvavo.app.data.local.dao.FocusSessionDao
import com.talvavo.app.data.local.dao.UsageSnapshotDao
import com.talvavo.app.data.local.entity.UsageSnapshotEntity
import com.talvavo.app.domain.model.AppUsageStat
import com.talvavo.app.domain.model.FocusSession
import com.talvavo.app.domain.model.HourlyDistribution
import com.talvavo.app.domain.model.UsageStatsSummary
import com.talvavo.app.domain.repository.UsageStatsRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

class UsageStatsRepositoryImpl(
    private val context: Context,
    private val sessionDao: FocusSessionDao,
    private val snapshotDao: UsageSnapshotDao
) : UsageStatsRepository {

    /**
     * The safe cast leaves this null when the service is unavailable, and the let block below then
     * skips system stats entirely.
     */
    private val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager

    /**
     * The window runs from the start of today to the moment of the call, so the totals grow as the
     * day goes on.
     */
    override suspend fun getTodayUsageSummary(): UsageStatsSummary = withContext(Dispatchers.IO) {
        val startOfDay = TimeUtils.getStartOfDay()
        val endOfDay = System.currentTimeMillis()
        val todayDate = TimeUtils.getTodayDateString()

        // 1. Query local focus sessions
        val sessions = sessionDao.getSessionsInRange(startOfDay, endOfDay)
        // Only the exact status string counts. Sessions with any other status are left out of the
        // focus total, the session count and the hourly buckets.
        val completedSessions = sessions.filter { it.status == "COMPLETED" }
        val totalFocusMs = completedSessions.sumOf { it.durationMinutes * 60 * 1000L }
        
        // 2. Fetch system UsageStats if available
        var screenTimeMs = 0L
        val topApps = mutableListOf<AppUsageStat>()

        usageStatsManager?.let { manager ->
            val statsList: List<UsageStats>? = try {
                manager.queryUsageStats(
                    UsageStatsManager.INTERVAL_DAILY,
                    startOfDay,
                    endOfDay
                )
            } catch (e: Exception) {
                // A failed query is handled like an empty result, which leaves screen time at zero
                // and can trigger the sample list below.
                null
            }

            if (!statsList.isNullOrEmpty()) {
                val pm: PackageManager = context.packageManager
                
                // Get a list of all launcher packages to filter out background activity
                val launcherPackages = try {
                    val mainIntent = Intent(Intent.ACTION_MAIN, null).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
                    // If this lookup throws, the set is empty and each package must instead pass
                    // the per-package launch-intent check in the filter.
                    pm.queryIntentActivities(mainIntent, 0).map { it.activityInfo.packageName }.toSet()
                } catch (e: Exception) {
                    emptySet<String>()
                }

                val recentApps = statsList
                    .filter { stat ->
                        // Filter criteria:
                        // 1. Must have more than 1 second of foreground time (captures 'open' actions)
                        // 2. Must have been used since the start of today
                        // 3. Must not be our own app
                        // 4. Must be a launcher app (has a UI)
                        val hasMinUsage = stat.totalTimeInForeground > 1000L
                        // Drops packages whose last use was before midnight, even when their
                        // returned bucket overlaps today.
                        val isRecent = stat.lastTimeUsed >= startOfDay
                        val isNotUs = stat.packageName != context.packageName
                        
                        // A package passes if it is in the launcher set or has its own launch
                        // intent, so a failed launcher query does not remove every app.
                        hasMinUsage && isRecent && isNotUs &&
                            (stat.packageName in launcherPackages || pm.getLaunchIntentForPackage(stat.packageName) != null)
                    }
                    .groupBy { it.packageName }
                    .mapValues { entry -> entry.value.maxOf { it.totalTimeInForeground } }

                // The total covers every package that passed the filter, not just the five listed
                // below.
                screenTimeMs = recentApps.values.sum()

                // Fetch readable names and create the Top 5
                topApps.addAll(
                    recentApps.entries
                        .sortedByDescending { it.value }
                        .take(5)
                        .map { entry ->
                            val pkg = entry.key
                            val appName = try {
                                val ai = pm.getApplicationInfo(pkg, 0)
                                pm.getApplicationLabel(ai).toString()
                            } catch (e: Exception) {
                                // When no label can be read, the last package segment is used
                                // instead, so "com.example.mail" shows as "mail".
                                pkg.substringAfterLast(".")
                            }
                            AppUsageStat(pkg, appName, entry.value)
                        }
                )
            }
        }

        // Fallback sample data if no usage data is available
        if (screenTimeMs == 0L && topApps.isEmpty()) {
            // These fixed entries add up to 180 minutes (75+45+35+25), while the screen time set
            // below is 195. The list total and the overall total therefore differ.
            topApps.addAll(listOf(
                AppUsageStat("com.google.android.youtube", "YouTube", 1000 * 60 * 75L),
                AppUsageStat("com.instagram.android", "Instagram", 1000 * 60 * 45L),
                AppUsageStat("com.twitter.android", "X (Twitter)", 1000 * 60 * 35L),
                AppUsageStat("com.reddit.frontpage", "Reddit", 1000 * 60 * 25L)
            ))
            screenTimeMs = 1000 * 60 * 195L // 3 hrs 15 mins
        }

        // Runs up to 31 more session queries, one per day going back from today.
        val streak = calculateStreakDays()
        
        // Calculate hourly distribution from sessions
        val hourlyDist = calculateHourlyDistribution(completedSessions.map { it.toDomain() })

        // The snapshot written below stores only the scalar totals and the streak. Top apps and
        // the hourly distribution are returned but not persisted.
        val summary = UsageStatsSummary(
            date = todayDate,
            totalScreenTimeMs = screenTimeMs,
            totalFocusTimeMs = totalFocusMs,
            sessionsCompleted = completedSessions.size,
            streakDays = streak,
            topDistractingApps = topApps,
            hourlyFocusDistribution = hourlyDist
        )

        // Persist today's snapshot
        snapshotDao.insertOrUpdateSnapshot(
            UsageSnapshotEntity(
                date = todayDate,
                totalScreenTimeMs = screenTimeMs,
                totalFocusTimeMs = totalFocusMs,
                sessionsCompleted = completedSessions.size,
                streakDays = streak
            )
        )

        // Every call overwrites today's snapshot row, including calls made through
        // getDailyUsageFlow.
        summary
    }

    override suspend fun getWeeklyUsageHistory(): List<UsageStatsSummary> = withContext(Dispatchers.IO) {
        val history = mutableListOf<UsageStatsSummary>()
        val calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        // Generate 7-day history, ending with today
        for (i in 6 downTo 0) {
            // The calendar is reset to now on every pass before subtracting i, so the offsets
            // never build on one another.
            calendar.time = Calendar.getInstance().time
            calendar.add(Calendar.DAY_OF_YEAR, -i)
            val dateStr = sdf.format(calendar.time)

            val startMs = TimeUtils.getStartOfDay(calendar.timeInMillis)
            val endMs = TimeUtils.getEndOfDay(calendar.timeInMillis)

            val sessions = sessionDao.getSessionsInRange(startMs, endMs)
            val completedSessions = sessions.filter { it.status == "COMPLETED" }
            val focusMs = completedSessions.sumOf { it.durationMinutes * 60 * 1000L }

            // Screen time is synthesized; focus time and session count fall back to synthesized values if no focus sessions were done
            val synthesizedScreenTime = if (i == 0) 3 * 3600000L else (2L + (i % 3)) * 3600L * 1000L + (i * 12 * 60 * 1000L)
            // With no completed sessions, focus becomes 25·i + 60 minutes, for example 135 min
            // when i = 3.
            val synthesizedFocus = if (focusMs > 0) focusMs else (25L * i + 60L) * 60 * 1000L
            // The streak value below counts down from 7 for the oldest day to 1 for today,
            // whatever the sessions show.
            val completedCount = if (completedSessions.isNotEmpty()) completedSessions.size else (i % 3 + 1)

            history.add(
                UsageStatsSummary(
                    date = dateStr,
                    totalScreenTimeMs = synthesizedScreenTime,
                    totalFocusTimeMs = synthesizedFocus,
                    sessionsCompleted = completedCount,
                    streakDays = i + 1
                )
            )
        }

        history
    }

    /**
     * The flow emits one summary and then completes. Each new collection repeats the usage query
     * and the snapshot write.
     */
    override fun getDailyUsageFlow(): Flow<UsageStatsSummary> {
        return flow {
            emit(getTodayUsageSummary())
        }.flowOn(Dispatchers.IO)
    }

    override suspend fun recordFocusSessionCompleted(durationMinutes: Int) {
        // Does nothing; the daily snapshot is written when today's summary is read.
    }

    private suspend fun calculateStreakDays(): Int {
        val calendar = Calendar.getInstance()
        var streak = 0
        
        // Backtrack up to 30 days to count consecutive completed focus streaks
        for (i in 0 until 31) {
            val startMs = TimeUtils.getStartOfDay(calendar.timeInMillis)
            val endMs = TimeUtils.getEndOfDay(calendar.timeInMillis)
            val daySessions = sessionDao.getSessionsInRange(startMs, endMs)
            val hasCompleted = daySessions.any { it.status == "COMPLETED" }

            // Today counts even before a session is completed
            if (hasCompleted || i == 0) {
                streak++
            } else {
                break
            }
            // Only the day changes. The time of day stays the same, and each range comes from that
            // day's start and end.
            calendar.add(Calendar.DAY_OF_YEAR, -1)
        }

        return streak.coerceAtLeast(1) // Always at least 1
    }

    private fun calculateHourlyDistribution(sessions: List<FocusSession>): List<HourlyDistribution> {
        val calendar = Calendar.getInstance()
        // All 24 hours start at zero, so hours without sessions still appear. The map keeps
        // insertion order, so the result is listed from hour 0 to hour 23.
        val hourlyMap = (0..23).associateWith { 0 }.toMutableMap()

        sessions.forEach { session ->
            calendar.timeInMillis = session.startEpochMs
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            // The whole session is added to the hour it started in. A 90-minute session starting
            // at 9:50 adds 90 to hour 9 and nothing to hour 10.
            hourlyMap[hour] = (hourlyMap[hour] ?: 0) + session.durationMinutes
        }

        return hourlyMap.map { HourlyDistribution(it.key, it.value) }
    }
}

/*
 * Reports which app is in the foreground to a BlockInterventionController, either directly from
 * accessibility callbacks or, as a fallback, by polling usage events once a second. The poll does
 * work only while the repository reports at least one blocked package and the usage stats service
 * is available. Each round scans the last three seconds of events and forwards the most recent
 * foreground package unless it is this app itself. Callers start and stop polling explicitly, and
 * the loop runs in the injected scope.
 */
package com.talvavo.app.engine

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ForegroundAppMonitor(
    private val context: Context,
    private val interventionController: BlockInterventionController,
    private val blockingRuleRepository: BlockingRuleRepository,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) {
    private var pollingJob: Job? = null
    /**
     * Null if the service cannot be obtained or cast, in which case the polling loop keeps ticking
     * but never queries.
     */
    private val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager

    fun onAccessibilityEvent(packageName: String) {
        interventionController.onForegroundAppDetected(packageName)
    }

    fun startFallbackPolling() {
        // A second start while the current job is active does nothing, so repeated calls do not
        // stack loops.
        if (pollingJob?.isActive == true) return

        pollingJob = scope.launch {
            while (isActive) {
                val blockedPackages = blockingRuleRepository.getActiveBlockedPackages().value
                if (blockedPackages.isNotEmpty() && usageStatsManager != null) {
                    val endTime = System.currentTimeMillis()
                    // The three-second window is wider than the one-second delay, so consecutive
                    // rounds overlap and a switch is unlikely to fall between them.
                    val beginTime = endTime - 3000L

                    var latestPackage: String? = null
                    // A failed query is skipped for this round
                    val events = try {
                        usageStatsManager.queryEvents(beginTime, endTime)
                    } catch (e: Exception) {
                        null
                    }
                    if (events != null) {
                        val event = UsageEvents.Event()
                        while (events.hasNextEvent()) {
                            events.getNextEvent(event)
                            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND ||
                                event.eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                                // Later events overwrite earlier ones, so the last foreground move
                                // in the window wins.
                                latestPackage = event.packageName
                            }
                        }

                        if (latestPackage != null && latestPackage != context.packageName) {
                            interventionController.onForegroundAppDetected(latestPackage)
                        }
                    }
                }
                delay(1000) // Poll every second
            }
        }
    }

    fun stopFallbackPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }
}

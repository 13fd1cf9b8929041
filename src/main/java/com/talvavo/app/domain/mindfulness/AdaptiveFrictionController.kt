/*
 * Tracks attempts per package and turns each new attempt into a delay from an escalating schedule;
 * counts last until cleared for all packages or for one.
 */
package com.talvavo.app.domain.mindfulness

import java.util.concurrent.ConcurrentHashMap

class AdaptiveFrictionController {
    private val attemptCounts = ConcurrentHashMap<String, Int>()

    // Scaling delay: 5s, 10s, 20s, 30s (repeats at max after 3 attempts)
    private val delayScheduleSeconds = listOf(5, 10, 20, 30)

    fun recordAttemptAndGetDelay(packageName: String): Int {
        val currentAttempts = attemptCounts[packageName] ?: 0
        attemptCounts[packageName] = currentAttempts + 1
        // The count from before this attempt picks the index, so a package's fourth call gets
        // index 3 and 30 seconds, as does every later call.
        val index = currentAttempts.coerceIn(0, delayScheduleSeconds.lastIndex)
        return delayScheduleSeconds[index]
    }

    fun getAttemptCount(packageName: String): Int = attemptCounts[packageName] ?: 0

    fun reset() {
        attemptCounts.clear()
    }

    fun resetFor(packageName: String): Int? {
        return attemptCounts.remove(packageName)
    }
}

/*
 * Pairs an hour value with its focus and distraction minute counts.
 */
package com.talvavo.app.presentation.stats

data class HourlyFocusPoint(
    val hour: Int,
    val focusMinutes: Int,
    val distractionMinutes: Int
)

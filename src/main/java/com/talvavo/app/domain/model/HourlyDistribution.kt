package com.talvavo.app.domain.model

/** Focus minutes recorded for one hour of the day. */
data class HourlyDistribution(
    val hourOfDay: Int,
    val focusMinutes: Int
)

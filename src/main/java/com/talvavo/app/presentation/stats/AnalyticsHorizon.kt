/*
 * Selectable analytics time ranges, each paired with the label text shown for it.
 */
package com.talvavo.app.presentation.stats

enum class AnalyticsHorizon(val label: String) { TODAY("Today"), WEEK("7 Days"), MONTH("30 Days") }

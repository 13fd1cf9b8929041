package com.talvavo.app.presentation.stats

/** Aggregated category-wise usage data for UI visualization. */
data class AppCategoryStat(
    val categoryName: String,
    val totalTimeMs: Long,
    val percentage: Float,
    val colorHex: Long
)

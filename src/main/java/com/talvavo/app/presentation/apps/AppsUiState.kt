package com.talvavo.app.presentation.apps

import com.talvavo.app.domain.model.AppCategory
import com.talvavo.app.domain.model.AppInfo

/**
 * apps is already filtered by searchQuery and selectedCategory. isLoading starts true, matching the
 * view model, until the first app list arrives.
 */
data class AppsUiState(
    val apps: List<AppInfo> = emptyList(),
    val searchQuery: String = "",
    val selectedCategory: AppCategory? = null,
    val blockedPackages: Set<String> = emptySet(),
    val isStrictSessionActive: Boolean = false,
    val isPro: Boolean = false,
    val freeLimit: Int = 3,
    val isLoading: Boolean = true,
    val errorMessage: String? = null
)

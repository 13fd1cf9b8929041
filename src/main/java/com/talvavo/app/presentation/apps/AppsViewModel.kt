/*
 * Shows the installed apps for picking which ones to block, filtered by search text and an
 * optional category, and sends block or unblock requests to the app discovery repository. Private
 * mutable flows hold each input, and uiState combines them with the focus session manager's active
 * session into one AppsUiState, rebuilt whenever any source emits. The init block starts a load
 * and two collectors that keep the blocked set and the Pro flag current. Every blocking action
 * does nothing during a strict, unexpired session, and on a free plan the block actions refuse
 * going past three blocked apps and report it through errorMessage.
 */
package com.talvavo.app.presentation.apps

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talvavo.app.domain.model.AppCategory
import com.talvavo.app.domain.model.AppInfo
import com.talvavo.app.domain.model.FocusSession
import com.talvavo.app.domain.model.SessionMode
import com.talvavo.app.domain.repository.AppDiscoveryRepository
import com.talvavo.app.domain.subscription.EntitlementManager
import com.talvavo.app.engine.FocusSessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AppsViewModel(
    private val appDiscoveryRepository: AppDiscoveryRepository,
    private val focusSessionManager: FocusSessionManager,
    private val entitlementManager: EntitlementManager
) : ViewModel() {

    private val _searchQuery = MutableStateFlow("")
    private val _selectedCategory = MutableStateFlow<AppCategory?>(null)
    private val _allApps = MutableStateFlow<List<AppInfo>>(emptyList())
    private val _blockedPackages = MutableStateFlow<Set<String>>(emptySet())
    private val _isLoading = MutableStateFlow(true)
    private val _isPro = MutableStateFlow(false)
    private val _errorMessage = MutableStateFlow<String?>(null)

    /**
     * With eight sources, combine hands the latest values over as an array, so each cast below
     * depends on the position of its flow in this argument list. WhileSubscribed(5_000) keeps the
     * combination running for five seconds after the last collector leaves, and AppsUiState() is
     * shown until the first combined value arrives.
     */
    val uiState: StateFlow<AppsUiState> = combine(
        _allApps,
        _searchQuery,
        _selectedCategory,
        _blockedPackages,
        focusSessionManager.activeSession,
        _isLoading,
        _isPro,
        _errorMessage
    ) { values: Array<Any?> ->
        val apps = values[0] as List<AppInfo>
        val query = values[1] as String
        val category = values[2] as AppCategory?
        val blocked = values[3] as Set<String>
        val session = values[4] as FocusSession?
        val isLoading = values[5] as Boolean
        val isPro = values[6] as Boolean
        val error = values[7] as String?
        val isStrict = session != null && session.mode == SessionMode.STRICT && !session.isExpired
        
        // A blank query such as "  " keeps every app. A query of "Chat" keeps apps whose name or
        // package contains "chat" in any case, and a category, when set, must also match exactly.
        val filteredApps = apps.filter { app ->
            val matchesQuery = query.isBlank() ||
                app.appName.contains(query, ignoreCase = true) ||
                app.packageName.contains(query, ignoreCase = true)
            val matchesCategory = category == null || app.category == category
            matchesQuery && matchesCategory
        }

        // freeLimit is Int.MAX_VALUE for Pro users and 3 otherwise, the same number the block
        // checks in toggleApp and selectAllFiltered use.
        AppsUiState(
            apps = filteredApps,
            searchQuery = query,
            selectedCategory = category,
            blockedPackages = blocked,
            isStrictSessionActive = isStrict,
            isPro = isPro,
            freeLimit = if (isPro) Int.MAX_VALUE else 3,
            isLoading = isLoading,
            errorMessage = error
        )
    }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = AppsUiState()
        )

    /**
     * loadApps launches first, but its result can arrive after the collectors have already written
     * the blocked set and the Pro flag.
     */
    init {
        loadApps()
        observeBlockedApps()
        observeEntitlement()
    }

    private fun observeBlockedApps() {
        viewModelScope.launch {
            appDiscoveryRepository.getBlockedPackageNamesFlow().collect { blockedPackages ->
                _blockedPackages.value = blockedPackages
            }
        }
    }

    private fun observeEntitlement() {
        viewModelScope.launch {
            // The emitted plan value is ignored, and isPro() is read again on each emission.
            entitlementManager.activePlan.collect {
                _isPro.value = entitlementManager.isPro()
            }
        }
    }

    /**
     * isLoading is cleared only after both repository reads finish. The blocked set written here
     * is a one-time snapshot that later emissions from the blocked-packages flow replace.
     */
    fun loadApps() {
        viewModelScope.launch {
            _isLoading.value = true
            val apps = appDiscoveryRepository.loadInstalledApps()
            // Get snapshot of blocked packages
            val blocked = appDiscoveryRepository.getBlockedPackageNames().toSet()
            val isPro = entitlementManager.isPro()
            _allApps.value = apps
            _blockedPackages.value = blocked
            _isPro.value = isPro
            _isLoading.value = false
        }
    }

    fun onSearchQueryChange(query: String) {
        _searchQuery.value = query
    }

    fun onCategorySelect(category: AppCategory?) {
        // Choosing the category that is already selected clears the filter back to null.
        _selectedCategory.value = if (_selectedCategory.value == category) null else category
    }

    fun toggleApp(packageName: String, isBlocked: Boolean) {
        val activeSession = focusSessionManager.activeSession.value
        val isStrict = activeSession != null && activeSession.mode == SessionMode.STRICT && !activeSession.isExpired
        // The strict check uses the session value at call time, before any coroutine starts.
        if (isStrict) return

        viewModelScope.launch {
            val isPro = entitlementManager.isPro()
            val blocked = _blockedPackages.value
            // For example, a free user with 3 blocked apps who tries to block a fourth gets the
            // error. Re-blocking one of those three, or any unblock, goes through.
            if (isBlocked && !isPro && blocked.size >= 3 && !blocked.contains(packageName)) {
                _errorMessage.value = "Free plan allows blocking up to 3 apps. Upgrade to Pro for unlimited apps."
                return@launch
            }
            _errorMessage.value = null
            appDiscoveryRepository.setAppBlocked(packageName, isBlocked)
        }
    }

    fun selectAllFiltered() {
        val activeSession = focusSessionManager.activeSession.value
        val isStrict = activeSession != null && activeSession.mode == SessionMode.STRICT && !activeSession.isExpired
        if (isStrict) return

        viewModelScope.launch {
            val isPro = entitlementManager.isPro()
            // The list read here is the currently filtered list, so only the apps visible under
            // the present query and category are affected.
            val packages = uiState.value.apps.map { it.packageName }
            
            // For example, 1 blocked app plus 3 filtered apps gives 4, which is refused. The two
            // counts are simply added, so already-blocked apps in the filtered list are counted
            // twice.
            if (!isPro && (packages.size > 3 || 
                          _blockedPackages.value.size + packages.size > 3)) {
                _errorMessage.value = "Free plan allows blocking up to 3 apps. Upgrade to Pro for unlimited apps."
                return@launch
            }
            _errorMessage.value = null
            appDiscoveryRepository.setAppsBlocked(packages, true)
        }
    }

    fun deselectAllFiltered() {
        val activeSession = focusSessionManager.activeSession.value
        val isStrict = activeSession != null && activeSession.mode == SessionMode.STRICT && !activeSession.isExpired
        if (isStrict) return

        // Unblocking has no plan limit. The package list is taken before the coroutine starts.
        val packages = uiState.value.apps.map { it.packageName }
        viewModelScope.launch {
            _errorMessage.value = null
            appDiscoveryRepository.setAppsBlocked(packages, false)
        }
    }

    /**
     * Only clears the message and leaves the blocked set unchanged.
     */
    fun clearError() {
        _errorMessage.value = null
    }
}

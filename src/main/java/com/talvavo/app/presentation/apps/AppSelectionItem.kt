/*
 * Renders one app row of a lazy list by index: it takes the app from the captured list, derives
 * checked and locked state from the current UI state, and routes toggles through an action bound
 * to the view model and that app.
 */
package com.talvavo.app.presentation.apps

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.talvavo.app.core.components.AppSelectionRow
import com.talvavo.app.domain.model.AppInfo

/** Item content for the app list: one selectable row per app, checked when its package is blocked. */
class AppSelectionItem(
    private val items: List<AppInfo>,
    private val viewModel: AppsViewModel,
    private val uiState: State<AppsUiState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Indexing throws when index is outside items, so the list must be built over this same
        // list.
        val app = items[index]

        // Reading uiState.value here makes the row recompose whenever the state changes.
        AppSelectionRow(
            app = app,
            isSelected = uiState.value.blockedPackages.contains(app.packageName),
            onToggle = remember(viewModel, app) {
                // Keyed on viewModel and app, so recompositions reuse one callback until either
                // key changes.
                AppSelectionAction(viewModel, app)
            },
            isLocked = uiState.value.isStrictSessionActive
        )
    }
}

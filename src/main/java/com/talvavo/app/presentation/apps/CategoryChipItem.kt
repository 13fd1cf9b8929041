package com.talvavo.app.presentation.apps

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.talvavo.app.domain.model.AppCategory

/** Item content for the category chip row: one chip per category, marked when it is the selected one. */
class CategoryChipItem(
    private val items: Array<AppCategory>,
    private val viewModel: AppsViewModel,
    private val uiState: State<AppsUiState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]

        CategoryChip(
            label = category.displayName,
            isSelected = uiState.value.selectedCategory == category,
            onClick = remember(viewModel, category) {
                // Keyed on viewModel and category, so the click action is reused across
                // recompositions and rebuilt only when either changes.
                CategorySelectAction(viewModel, category)
            }
        )
    }
}

/*
 * Adapts one category chip's click into a function object bound to a fixed AppCategory, which it
 * passes to AppsViewModel.onCategorySelect.
 */
package com.talvavo.app.presentation.apps

import com.talvavo.app.domain.model.AppCategory

/** Click action for one category chip: selects the category, or clears it when already selected. */
class CategorySelectAction(
    private val viewModel: AppsViewModel,
    private val category: AppCategory
) : Function0<Unit> {
    override fun invoke() {
        viewModel.onCategorySelect(category)
    }
}

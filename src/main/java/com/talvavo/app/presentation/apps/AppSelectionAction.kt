/*
 * Adapts one app row's selection callback into a function object that forwards the row's package
 * name and the new checked value to AppsViewModel.toggleApp.
 */
package com.talvavo.app.presentation.apps

import com.talvavo.app.domain.model.AppInfo

/** Toggle action for one app row: blocks or unblocks the app as the row's new selection says. */
class AppSelectionAction(
    private val viewModel: AppsViewModel,
    private val app: AppInfo
) : Function1<Boolean, Unit> {
    override fun invoke(isSelected: Boolean) {
        viewModel.toggleApp(app.packageName, isSelected)
    }
}

/*
 * Supplies the cancel button's content as a fixed Cancel text in TextSecondary.
 */
package com.talvavo.app.presentation.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.talvavo.app.core.theme.TextSecondary

/**
 * Label of the schedule form's cancel button.
 */
@Composable
internal fun DismissLabel() {
    Text(text = "Cancel", color = TextSecondary)
}

/*
 * Renders the Material close glyph in the muted text color, labelled "Close" for accessibility
 * services.
 */
package com.talvavo.app.presentation.paywall

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.talvavo.app.core.theme.TextMuted

@Composable
fun PaywallCloseIcon() {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Close",
        tint = TextMuted
    )
}

/*
 * Draws the fixed caption of the weekdays preset chip in the primary text colour, centred. It
 * takes no arguments and never changes its look. The 8 dp above and below match the weekends
 * caption, so both chips line up.
 */
package com.talvavo.app.presentation.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvavo.app.core.theme.TextPrimary

/**
 * Label of the "Weekdays" preset chip; the chip around it shows whether it is selected.
 */
@Composable
internal fun WeekdaysLabel() {
    Text(
        text = "Weekdays",
        color = TextPrimary,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
        modifier = Modifier.padding(vertical = 8.dp)
    )
}

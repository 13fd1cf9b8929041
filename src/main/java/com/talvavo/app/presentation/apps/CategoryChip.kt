/*
 * Draws one category filter chip whose background, border, text colour and font weight all switch
 * on isSelected; the caller owns the selection and passes the click handler.
 */
package com.talvavo.app.presentation.apps

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvavo.app.core.theme.CyanAccent
import com.talvavo.app.core.theme.DeepSurface
import com.talvavo.app.core.theme.SubtleBorder
import com.talvavo.app.core.theme.TextSecondary

/**
 * Pill-shaped filter chip, outlined and tinted cyan when selected.
 */
@Composable
fun CategoryChip(label: String, isSelected: Boolean, onClick: () -> Unit) {
    // The clickable modifier makes the whole Surface the click target, and the Surface wraps its
    // content, so the chip's size comes from the padded label.
    Surface(
        modifier = Modifier.clickable { onClick() },
        shape = RoundedCornerShape(20.dp),
        color = if (isSelected) CyanAccent.copy(alpha = 0.15f) else DeepSurface,
        border = BorderStroke(1.dp, if (isSelected) CyanAccent else SubtleBorder)
    ) {
        // The text is 12 sp with 14 dp of side padding and 8 dp above and below; changing these
        // resizes every chip in the row.
        Text(
            text = label,
            color = if (isSelected) CyanAccent else TextSecondary,
            fontSize = 12.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp)
        )
    }
}

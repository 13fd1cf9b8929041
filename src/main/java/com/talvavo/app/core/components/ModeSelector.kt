/*
 * Draws a two-way segmented choice between session modes. It keeps no state: the highlight follows
 * currentMode, and a tap only reports the tapped mode through onModeSelected. The caller must
 * change currentMode for the highlight to move.
 */
package com.talvavo.app.core.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvavo.app.core.theme.AlertStrict
import com.talvavo.app.core.theme.CyanAccent
import com.talvavo.app.core.theme.DeepSurface
import com.talvavo.app.core.theme.SubtleBorder
import com.talvavo.app.core.theme.TextSecondary
import com.talvavo.app.domain.model.SessionMode

/**
 * Two equal-width options, Normal and Strict; the current one is outlined in its accent colour
 * (cyan for Normal, red for Strict).
 */
@Composable
fun ModeSelector(currentMode: SessionMode, onModeSelected: (SessionMode) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // There is one option per SessionMode constant, in declaration order. Any constant other
        // than STRICT is drawn with the star, the cyan accent and the label "Normal".
        for (mode in SessionMode.values()) {
            val isSelected = mode == currentMode
            val accent = if (mode == SessionMode.STRICT) AlertStrict else CyanAccent
            // weight(1f) on each option splits the row's width equally after the 10 dp gaps. A
            // selected option gets a 15% tint of its accent and a full-accent border, while
            // unselected ones use the plain surface and subtle border. Tapping the option that is
            // already selected still calls onModeSelected.
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .clickable { onModeSelected(mode) },
                shape = RoundedCornerShape(14.dp),
                color = if (isSelected) accent.copy(alpha = 0.15f) else DeepSurface,
                border = BorderStroke(1.dp, if (isSelected) accent else SubtleBorder)
            ) {
                Row(
                    modifier = Modifier.padding(vertical = 14.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Icon and label take the accent only when selected and fall back to the
                    // secondary text colour otherwise, so only the chosen option shows red or
                    // cyan.
                    Icon(
                        imageVector = if (mode == SessionMode.STRICT) Icons.Default.Lock else Icons.Default.Star,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = if (isSelected) accent else TextSecondary
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    // The label's weight changes too: Bold when selected, Medium otherwise.
                    Text(
                        text = if (mode == SessionMode.STRICT) "Strict" else "Normal",
                        color = if (isSelected) accent else TextSecondary,
                        fontSize = 14.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                    )
                }
            }
        }
    }
}

/*
 * Renders a small bold tag reading STRICT or NORMAL from a strict-mode flag, drawn in the primary
 * text colour.
 */
package com.talvavo.app.presentation.home

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvavo.app.core.theme.TextPrimary

@Composable
internal fun StrictLabel(isStrict: Boolean) {
    Text(
        text = if (isStrict) "STRICT" else "NORMAL",
        color = TextPrimary,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
    )
}

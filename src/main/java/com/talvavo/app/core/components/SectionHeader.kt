/*
 * Shows a section title row with the title and an optional hint at opposite ends, and 10 dp of
 * space below before the section's content.
 */
package com.talvavo.app.core.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvavo.app.core.theme.TextMuted
import com.talvavo.app.core.theme.TextPrimary

/**
 * Section title with an optional hint at the right end; a null hint shows nothing there.
 */
@Composable
fun SectionHeader(title: String, hint: String? = null) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = title, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // With no hint, the row holds only the title, still at the left edge. The hint is smaller
        // and muted compared with the bold title.
        if (hint != null) {
            Text(text = hint, color = TextMuted, fontSize = 12.sp)
        }
    }
}

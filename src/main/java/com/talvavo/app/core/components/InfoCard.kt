/*
 * Card and row building blocks for info panels. InfoCard frames a column of content, StatRow puts
 * a label and a value at opposite ends of a line, and PermissionRow shows a permission's state
 * with a tap action. The rows fit inside an InfoCard's content, where the column's spacing
 * separates them.
 */
package com.talvavo.app.core.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvavo.app.core.theme.AlertStrict
import com.talvavo.app.core.theme.DeepSurface
import com.talvavo.app.core.theme.EmeraldFocus
import com.talvavo.app.core.theme.SubtleBorder
import com.talvavo.app.core.theme.TextPrimary
import com.talvavo.app.core.theme.TextSecondary

/** A rounded card, with an optional title, that stacks its rows 8 dp apart. */
@Composable
fun InfoCard(title: String? = null, border: Color = SubtleBorder, content: @Composable () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = DeepSurface,
        border = BorderStroke(1.dp, border)
    ) {
        // The title is a child of the same column, so the gap below it is the same 8 dp that
        // separates the rows.
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            title?.let { Text(text = it, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold) }
            content()
        }
    }
}

/**
 * Label in secondary text at the left, value in bold primary text at the right; SpaceBetween
 * pushes them to opposite ends.
 */
@Composable
fun StatRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = label, color = TextSecondary, fontSize = 13.sp)
        Text(text = value, color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** A permission and whether it is granted; a tap opens where it is granted. */
@Composable
fun PermissionRow(label: String, granted: Boolean, onClick: () -> Unit) {
    // clickable comes before padding, so the 6 dp above and below the text is part of the touch
    // area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = label, color = TextPrimary, fontSize = 14.sp)
        // "Granted" shows in the focus green, "Not granted" in the strict red.
        Text(
            text = if (granted) "Granted" else "Not granted",
            color = if (granted) EmeraldFocus else AlertStrict,
            fontSize = 12.sp
        )
    }
}

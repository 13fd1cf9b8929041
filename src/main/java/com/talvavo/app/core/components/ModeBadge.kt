/*
 * Shows a compact pill for the current session mode. The caller supplies the label text, and
 * isStrict alone picks the icon and colour.
 */
package com.talvavo.app.core.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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

/** The session's mode as a pill: a lock in the strict colour, or a star in the focus colour. */
@Composable
fun ModeBadge(isStrict: Boolean, text: String) {
    // One accent drives everything: a 15% alpha fill, a 40% alpha border, and a full-strength icon
    // and text.
    val colorAccent = if (isStrict) AlertStrict else CyanAccent
    // The surface has no size modifier, so the pill wraps its content.
    Surface(
        shape = RoundedCornerShape(20.dp),
        color = colorAccent.copy(alpha = 0.15f),
        border = BorderStroke(1.dp, colorAccent.copy(alpha = 0.4f))
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // contentDescription is null, so accessibility services read only the text beside the
            // icon.
            Icon(
                imageVector = if (isStrict) Icons.Default.Lock else Icons.Default.Star,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = colorAccent
            )
            Spacer(modifier = Modifier.width(6.dp))
            // Bold small text with 1 sp letter spacing; the text is shown exactly as given, with
            // no case change.
            Text(
                text = text,
                color = colorAccent,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp
            )
        }
    }
}

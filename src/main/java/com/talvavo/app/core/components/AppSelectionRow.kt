/*
 * Renders one selectable app entry for the app picker. The row keeps no selection state of its
 * own: it draws whatever isSelected says and reports changes through onToggle, so the caller must
 * update its state for the highlight and checkbox to change. A row tap and a checkbox tap both
 * send the opposite of the current value, and isLocked disables both paths at once.
 */
package com.talvavo.app.core.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvavo.app.core.theme.CyanAccent
import com.talvavo.app.core.theme.DeepSurface
import com.talvavo.app.core.theme.ObsidianBg
import com.talvavo.app.core.theme.SubtleBorder
import com.talvavo.app.core.theme.TextMuted
import com.talvavo.app.core.theme.TextPrimary
import com.talvavo.app.domain.model.AppInfo

/**
 * One app in the picker: initial badge, name and category, and a checkbox. Tapping the row or the
 * box calls onToggle with the new selection; while isLocked both are disabled.
 */
@Composable
fun AppSelectionRow(
    app: AppInfo,
    isSelected: Boolean,
    onToggle: (Boolean) -> Unit,
    isLocked: Boolean
) {
    // clickable comes after the vertical padding, so the 4 dp gap between rows is not part of the
    // touch area. The border turns half-alpha cyan when selected.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clickable(enabled = !isLocked) { onToggle(!isSelected) },
        shape = RoundedCornerShape(14.dp),
        color = DeepSurface,
        border = BorderStroke(1.dp, if (isSelected) CyanAccent.copy(alpha = 0.5f) else SubtleBorder)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The badge fills cyan with dark text when selected, and dim muted grey with light
            // text otherwise.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(if (isSelected) CyanAccent else TextMuted.copy(alpha = 0.3f)),
                contentAlignment = Alignment.Center
            ) {
                // Only the first character of the name, upper-cased; an empty name leaves the
                // badge blank.
                Text(
                    text = app.appName.take(1).uppercase(),
                    color = if (isSelected) ObsidianBg else TextPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives the text column all the width left after the badge and checkbox.
            // The checkbox therefore stays at the right edge, and a long name is ellipsized
            // instead of pushing it out.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = app.appName,
                    color = TextPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(text = app.category.displayName, color = TextMuted, fontSize = 12.sp)
            }
            // onToggle is passed straight through, so the checkbox reports the new checked value,
            // the same value a row tap sends.
            Checkbox(
                checked = isSelected,
                onCheckedChange = onToggle,
                enabled = !isLocked,
                colors = CheckboxDefaults.colors(
                    checkedColor = CyanAccent,
                    uncheckedColor = TextMuted,
                    checkmarkColor = ObsidianBg
                )
            )
        }
    }
}

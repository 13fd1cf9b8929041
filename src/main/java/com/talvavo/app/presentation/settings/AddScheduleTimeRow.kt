/*
 * Shows a time of day next to buttons that step the hour and the minute. The buttons write
 * straight into the two states the caller owns, so each click recomposes this row and reaches the
 * caller. The minute can only step forward, and it never carries into the hour.
 */
package com.talvavo.app.presentation.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvavo.app.core.common.TimeUtils
import com.talvavo.app.core.theme.CyanAccent
import com.talvavo.app.core.theme.TextMuted
import com.talvavo.app.core.theme.TextPrimary

/**
 * One time of day (start or end) of the schedule form. Both states belong to the caller; the
 * steppers write into them directly, so the caller sees each change at once.
 */
@Composable
internal fun AddScheduleTimeRow(
    hour: MutableIntState,
    minute: MutableIntState
) {
    // SpaceBetween puts the formatted label at the left edge and the stepper group at the right
    // edge.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Because the label reads both states, a click on either stepper recomposes it.
        // TimeUtils.formatTimeOfDay handles the formatting.
        Text(
            TimeUtils.formatTimeOfDay(hour.intValue, minute.intValue),
            color = CyanAccent, fontSize = 15.sp, fontWeight = FontWeight.Bold
        )

        // Hour stepper (wraps around 0..23) and minute step of 15
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // For example, 0 becomes 23, and the minute stays the same.
            IconButton(onClick = { hour.intValue = if (hour.intValue > 0) hour.intValue - 1 else 23 }) {
                Icon(Icons.Default.Remove, null, tint = TextMuted, modifier = Modifier.size(14.dp))
            }
            // The %02d pads the hour to two digits, so 7 shows as 07h.
            Text(String.format("%02d", hour.intValue) + "h", color = TextPrimary, fontSize = 13.sp)
            // 23 becomes 0, and the minute does not change.
            IconButton(onClick = { hour.intValue = if (hour.intValue < 23) hour.intValue + 1 else 0 }) {
                Icon(Icons.Default.Add, null, tint = TextMuted, modifier = Modifier.size(14.dp))
            }
            Spacer(Modifier.width(4.dp))
            // From 45, adding 15 gives 60, and 60 % 60 = 0, so the hour stays the same. A start of
            // 10 cycles through 25, 40, 55 and back to 10.
            IconButton(onClick = { minute.intValue = (minute.intValue + 15) % 60 }) {
                Icon(Icons.Default.Add, null, tint = TextMuted, modifier = Modifier.size(14.dp))
            }
        }
    }
}

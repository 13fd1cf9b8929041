/*
 * Draws one Schedule as a rounded, bordered card, with the name, an optional lock icon for strict
 * mode, the time range, and a days-and-duration line on the left, and a switch on the right. The
 * card holds no state of its own. The switch shows schedule.isEnabled and only reports the
 * requested value through onToggle, so the caller must pass an updated Schedule for it to move.
 * All text formatting is handed to TimeUtils before layout.
 */
package com.talvavo.app.core.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvavo.app.core.common.TimeUtils
import com.talvavo.app.core.theme.AlertStrict
import com.talvavo.app.core.theme.CyanAccent
import com.talvavo.app.core.theme.DeepSurface
import com.talvavo.app.core.theme.ObsidianBg
import com.talvavo.app.core.theme.SubtleBorder
import com.talvavo.app.core.theme.TextMuted
import com.talvavo.app.core.theme.TextPrimary
import com.talvavo.app.core.theme.TextSecondary
import com.talvavo.app.domain.model.Schedule

/**
 * The modifier applies only to the outer Surface, with fillMaxWidth added after it, so callers
 * control outer spacing while the card still spans the available width.
 */
@Composable
fun ScheduleCard(
    schedule: Schedule,
    onToggle: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // These strings are formatted on every recomposition from the hour and minute fields, and each
    // is used once below.
    val startTimeFormatted = TimeUtils.formatTimeOfDay(schedule.startHour, schedule.startMinute)
    val endTimeFormatted = TimeUtils.formatTimeOfDay(schedule.endHour, schedule.endMinute)
    // The days come from a single bitmask, which TimeUtils decodes.
    val daysFormatted = TimeUtils.formatDaysOfWeek(schedule.daysOfWeekBitmask)

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = DeepSurface,
        border = BorderStroke(1.dp, SubtleBorder)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives this column all the width left after the switch is measured, so a
            // long name wraps instead of pushing the switch off the card.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = schedule.name,
                        color = TextPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    if (schedule.isStrictMode) {
                        // Horizontal padding of 4.dp on an empty Spacer adds 4.dp on each side,
                        // giving an 8.dp gap between name and icon.
                        Spacer(Modifier.padding(horizontal = 4.dp))
                        Icon(
                            imageVector = Icons.Default.Lock,
                            contentDescription = "Strict Schedule",
                            tint = AlertStrict,
                            modifier = Modifier.size(14.dp)
                        )
                    }
                }
                
                Spacer(Modifier.height(4.dp))
                
                Text(
                    text = "$startTimeFormatted – $endTimeFormatted",
                    color = CyanAccent,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
                
                Spacer(Modifier.height(2.dp))
                
                // durationMinutes is shown as stored and is not worked out from the start and end
                // times here.
                Text(
                    text = "$daysFormatted • ${schedule.durationMinutes} min",
                    color = TextSecondary,
                    fontSize = 12.sp
                )
            }

            // The lambda is passed straight through, so a tap on an off switch calls
            // onToggle(true).
            Switch(
                checked = schedule.isEnabled,
                onCheckedChange = onToggle,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = ObsidianBg,
                    checkedTrackColor = CyanAccent,
                    uncheckedThumbColor = TextMuted,
                    uncheckedTrackColor = DeepSurface
                )
            )
        }
    }
}

/*
 * Collects the fields of a new recurring schedule in a modal dialog and hands the finished
 * Schedule to a callback supplied by the caller. AddScheduleDialog owns all form state in
 * remembered holders and passes the holders themselves into AddScheduleDialogContent. The content
 * reads and writes those holders directly, so each write recomposes the dialog. Selected days
 * travel as one integer bitmask in which bit i matches dayNames index i. Nothing is handed out
 * until Save is pressed, and then a blank name or an empty mask is replaced with a default before
 * onSave runs.
 */
package com.talvavo.app.presentation.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvavo.app.core.components.AegisPrimaryButton
import com.talvavo.app.core.theme.CyanAccent
import com.talvavo.app.core.theme.DeepSurface
import com.talvavo.app.core.theme.ElevatedSurface
import com.talvavo.app.core.theme.SubtleBorder
import com.talvavo.app.core.theme.TextPrimary
import com.talvavo.app.core.theme.TextSecondary
import com.talvavo.app.domain.model.Schedule

// Inner content for AddScheduleDialog
private class AddScheduleDialogContent(
    private val name: MutableState<String>,
    private val startHour: MutableIntState,
    private val startMinute: MutableIntState,
    private val endHour: MutableIntState,
    private val endMinute: MutableIntState,
    private val daysBitmask: MutableIntState,
    private val dayNames: List<String>,
    private val isStrict: MutableState<Boolean>,
    private val onDismiss: () -> Unit,
    private val onSave: (Schedule) -> Unit,
) : @Composable () -> Unit {

    /**
     * Renders the whole form from the shared holders and keeps no state of its own, so a fresh
     * instance built on each recomposition shows the same values.
     */
    @Composable
    override fun invoke() {
        // Vertical scrolling keeps the Save row reachable when the form is taller than the space
        // the dialog gets.
        Column(modifier = Modifier.padding(20.dp).verticalScroll(rememberScrollState())) {
            Text("Create Recurring Routine", color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text("Runs automatically in background on scheduled days.", color = TextSecondary, fontSize = 12.sp)

            Spacer(Modifier.height(14.dp))

            // Each keystroke is written straight into the caller's name holder without trimming.
            // Blankness is checked only at save time.
            OutlinedTextField(
                value = name.value,
                onValueChange = { name.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Routine Name") },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = TextPrimary,
                    unfocusedTextColor = TextPrimary,
                    focusedBorderColor = CyanAccent,
                    unfocusedBorderColor = SubtleBorder,
                ),
            )

            Spacer(Modifier.height(16.dp))
            Text("Start Time", color = TextSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = ElevatedSurface,
                border = BorderStroke(1.dp, SubtleBorder),
            ) {
                // The start hour and minute holders are passed as they are, so the Save button
                // reads the same state this row is given.
                AddScheduleTimeRow(startHour, startMinute)
            }

            Spacer(Modifier.height(12.dp))
            Text("End Time", color = TextSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = ElevatedSurface,
                border = BorderStroke(1.dp, SubtleBorder),
            ) {
                // The end holders are passed the same way, and Save copies their values into
                // endHour and endMinute unchanged.
                AddScheduleTimeRow(endHour, endMinute)
            }

            Spacer(Modifier.height(14.dp))
            Text("Repeating Days", color = TextSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))

            // Quick preset chips: every day, weekdays, weekends
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Every-day preset: 127 sets all seven bits (1+2+4+8+16+32+64). The chip is
                // highlighted only while the mask equals 127 exactly.
                Surface(
                    modifier = Modifier.weight(1f).clickable { daysBitmask.intValue = 127 },
                    shape = RoundedCornerShape(8.dp),
                    color = if (daysBitmask.intValue == 127) CyanAccent.copy(0.2f) else ElevatedSurface,
                    border = BorderStroke(1.dp, if (daysBitmask.intValue == 127) CyanAccent else SubtleBorder),
                ) {
                    EveryDayLabel()
                }
                // Weekdays preset: 62 sets bits 1 to 5 (2+4+8+16+32), which are Monday to Friday
                // when Sunday is bit 0. The highlight uses exact equality, so adding Saturday (62
                // + 64 = 126) leaves no preset chip lit.
                Surface(
                    modifier = Modifier.weight(1f).clickable { daysBitmask.intValue = 62 },
                    shape = RoundedCornerShape(8.dp),
                    color = if (daysBitmask.intValue == 62) CyanAccent.copy(0.2f) else ElevatedSurface,
                    border = BorderStroke(1.dp, if (daysBitmask.intValue == 62) CyanAccent else SubtleBorder),
                ) {
                    WeekdaysLabel()
                }
                // Weekends preset: 65 sets bit 0 (Sunday, 1) and bit 6 (Saturday, 64).
                Surface(
                    modifier = Modifier.weight(1f).clickable { daysBitmask.intValue = 65 },
                    shape = RoundedCornerShape(8.dp),
                    color = if (daysBitmask.intValue == 65) CyanAccent.copy(0.2f) else ElevatedSurface,
                    border = BorderStroke(1.dp, if (daysBitmask.intValue == 65) CyanAccent else SubtleBorder),
                ) {
                    WeekendsLabel()
                }
            }

            Spacer(Modifier.height(8.dp))

            // Fine-grained day circle chips, each toggling one bit of the mask
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // The loop always draws seven circles for bits 0 to 6 and indexes dayNames with
                // each of those positions.
                repeat(7) { i ->
                    val isSelected = (daysBitmask.intValue and (1 shl i)) != 0
                    Surface(
                        modifier = Modifier
                            .size(32.dp)
                            .clickable { daysBitmask.intValue = daysBitmask.intValue xor (1 shl i) },
                        shape = CircleShape,
                        color = if (isSelected) CyanAccent else ElevatedSurface,
                        border = BorderStroke(1.dp, if (isSelected) CyanAccent else SubtleBorder),
                    ) {
                        // Receives the list, the index and the selection. The list supplied by
                        // AddScheduleDialog has exactly seven letters, one per bit.
                        DayLabel(dayNames, i, isSelected)
                    }
                }
            }

            Spacer(Modifier.height(16.dp))
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = ElevatedSurface,
                border = BorderStroke(1.dp, SubtleBorder),
            ) {
                // The strict flag holder is passed in, and Save copies its current value into
                // isStrictMode.
                StrictModeContent(isStrict)
            }

            Spacer(Modifier.height(20.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // Cancel only calls onDismiss, so no Schedule is built and onSave is not called.
                TextButton(onClick = onDismiss) { DismissLabel() }
                Spacer(Modifier.width(8.dp))
                // Builds the Schedule from the holder values at click time. A blank name such as "
                // " becomes "Focus Routine". A mask of 0 becomes 127, so a routine with no days
                // picked is saved as every day. isEnabled is always true for a new routine. Only
                // onSave is called here, so closing the dialog is left to the caller.
                AegisPrimaryButton(
                    text = "Save Routine",
                    onClick = {
                        onSave(
                            Schedule(
                                name = name.value.ifBlank { "Focus Routine" },
                                startHour = startHour.intValue,
                                startMinute = startMinute.intValue,
                                endHour = endHour.intValue,
                                endMinute = endMinute.intValue,
                                daysOfWeekBitmask = if (daysBitmask.intValue == 0) 127 else daysBitmask.intValue,
                                isStrictMode = isStrict.value,
                                isEnabled = true,
                            )
                        )
                    },
                    modifier = Modifier.width(150.dp),
                )
            }
        }
    }
}

/**
 * Form state starts at 09:00 to 17:00 on weekdays and lives as long as the dialog is shown.
 * dayNames starts on Sunday, matching bit 0 of the mask.
 */
@Composable
fun AddScheduleDialog(onDismiss: () -> Unit, onSave: (Schedule) -> Unit) {
    val name = remember { mutableStateOf("") }
    val startHour = remember { mutableIntStateOf(9) }
    val startMinute = remember { mutableIntStateOf(0) }
    val endHour = remember { mutableIntStateOf(17) }
    val endMinute = remember { mutableIntStateOf(0) }
    // 62 is the same weekdays mask the preset chip checks, so that chip starts highlighted.
    val daysBitmask = remember { mutableIntStateOf(62) }
    val isStrict = remember { mutableStateOf(false) }

    // Back presses and taps outside the dialog go to the same onDismiss as Cancel, so they also
    // discard the form without saving.
    BasicAlertDialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            color = DeepSurface,
            border = BorderStroke(1.dp, SubtleBorder),
        ) {
            // The content object is built and invoked at once inside the Surface. The holders are
            // passed in the order the constructor declares them, and swapping two of the same type
            // would not be caught by the compiler.
            AddScheduleDialogContent(
                name, startHour, startMinute, endHour, endMinute, daysBitmask,
                listOf("S", "M", "T", "W", "T", "F", "S"), isStrict, onDismiss, onSave,
            ).invoke()
        }
    }
}

/*
 * Renders one row of the schedule form: a label on the left and a switch on the right. The switch
 * reads and writes a Boolean state that the caller owns. Nothing is kept locally, so the caller's
 * MutableState is both the checked value and the target of every toggle, and anything reading that
 * state sees a change at once.
 */
package com.talvavo.app.presentation.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvavo.app.core.theme.AlertStrict
import com.talvavo.app.core.theme.ElevatedSurface
import com.talvavo.app.core.theme.ObsidianBg
import com.talvavo.app.core.theme.TextMuted
import com.talvavo.app.core.theme.TextPrimary

/**
 * Strict mode switch of the schedule form; it writes straight into the caller's state.
 */
@Composable
internal fun StrictModeContent(isStrict: MutableState<Boolean>) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the label column all the width the switch does not need, so the switch
        // stays at the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text("Strict Mode", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
        Switch(
            checked = isStrict.value,
            onCheckedChange = { isStrict.value = it },
            colors = SwitchDefaults.colors(
                checkedThumbColor = ObsidianBg,
                checkedTrackColor = AlertStrict,
                uncheckedThumbColor = TextMuted,
                uncheckedTrackColor = ElevatedSurface
            )
        )
    }
}

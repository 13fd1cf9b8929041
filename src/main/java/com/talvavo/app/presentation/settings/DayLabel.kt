/*
 * Fills its chip so the day name can be centred in it; the caller supplies the name list and
 * decides whether the chip is selected.
 */
package com.talvavo.app.presentation.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.talvavo.app.core.theme.ObsidianBg
import com.talvavo.app.core.theme.TextSecondary

/**
 * Centred day initial for day chip i; dark on the filled chip when selected.
 */
@Composable
internal fun DayLabel(dayNames: List<String>, i: Int, isSelected: Boolean) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            text = dayNames[i],
            color = if (isSelected) ObsidianBg else TextSecondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

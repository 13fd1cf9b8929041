/*
 * Draws the app's filled action button with a fixed height, rounded corners and theme colours.
 * Callers pass the label, the click handler, and whether it is enabled or destructive.
 */
package com.talvavo.app.core.components

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvavo.app.core.theme.AlertStrict
import com.talvavo.app.core.theme.CyanAccent
import com.talvavo.app.core.theme.ElevatedSurface
import com.talvavo.app.core.theme.ObsidianBg
import com.talvavo.app.core.theme.TextMuted
import com.talvavo.app.core.theme.TextPrimary

/**
 * Filled call-to-action button: cyan by default, strict red when isDestructive is true (an action
 * that breaks focus). Width comes from the caller's modifier.
 */
@Composable
fun AegisPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isDestructive: Boolean = false
) {
    // The 52 dp height is fixed. The disabled colours apply in both variants, so a disabled
    // destructive button looks the same as a disabled normal one.
    Button(
        onClick = onClick,
        modifier = modifier.height(52.dp),
        enabled = enabled,
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (isDestructive) AlertStrict else CyanAccent,
            contentColor = if (isDestructive) TextPrimary else ObsidianBg,
            disabledContainerColor = ElevatedSurface,
            disabledContentColor = TextMuted
        )
    ) {
        // A single line with an ellipsis keeps a long label from wrapping past the fixed height.
        Text(
            text = text,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/*
 * Draws a stateless full-screen block notice for one app: a lock icon, the app's name, a card with
 * the mode badge, session name and remaining time, and two actions. Everything comes in as
 * parameters, and both buttons only call the caller's lambdas, so the caller decides what
 * returning to focus or taking a break does. Strict and normal sessions differ only in the icon
 * tint and the badge.
 */
package com.talvavo.app.presentation.blocker

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvavo.app.core.common.TimeUtils
import com.talvavo.app.core.components.AegisPrimaryButton
import com.talvavo.app.core.components.ModeBadge
import com.talvavo.app.core.theme.AlertStrict
import com.talvavo.app.core.theme.CyanAccent
import com.talvavo.app.core.theme.DeepSurface
import com.talvavo.app.core.theme.ObsidianBg
import com.talvavo.app.core.theme.SubtleBorder
import com.talvavo.app.core.theme.TextMuted
import com.talvavo.app.core.theme.TextPrimary
import com.talvavo.app.core.theme.TextSecondary

/**
 * Shown over a blocked app. The remaining time is the value passed in when the screen opened; it
 * does not count down.
 */
@Composable
fun BlockInterventionScreen(
    blockedAppName: String,
    sessionName: String,
    isStrict: Boolean,
    remainingMillis: Long,
    onReturnFocus: () -> Unit,
    onTakeBreak: () -> Unit
) {
    // Only the lock icon uses this accent; ModeBadge gets isStrict directly and picks its own
    // look.
    val colorAccent = if (isStrict) AlertStrict else CyanAccent

    // Fills the screen and centres the content both ways, so the notice sits in the middle at any
    // screen height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ObsidianBg)
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null,
            modifier = Modifier.size(64.dp),
            tint = colorAccent
        )
        Spacer(modifier = Modifier.height(20.dp))
        // Centre-aligned so that long app names wrap symmetrically inside the centred column.
        Text(
            text = "$blockedAppName is blocked",
            color = TextPrimary,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "This app is shielded during your focus session.",
            color = TextSecondary,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(28.dp))
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = DeepSurface,
            border = BorderStroke(1.dp, SubtleBorder)
        ) {
            Column(
                modifier = Modifier.padding(18.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // isStrict is both the badge's flag and the source of its label, so the two always
                // agree.
                ModeBadge(isStrict, if (isStrict) "STRICT MODE" else "FOCUS MODE")
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = sessionName,
                    color = TextPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Formatted once per composition from remainingMillis; a ticking display needs the
                // caller to recompose with a fresh value.
                Text(
                    text = TimeUtils.formatRemainingMillis(remainingMillis),
                    color = TextPrimary,
                    fontSize = 40.sp,
                    fontWeight = FontWeight.Black
                )
                Text(
                    text = "remaining",
                    color = TextMuted,
                    fontSize = 12.sp
                )
            }
        }

        Spacer(modifier = Modifier.height(32.dp))
        // Return to Focus spans the full width, while Take a Break below is a smaller text button;
        // each only invokes its lambda.
        AegisPrimaryButton(
            text = "Return to Focus",
            onClick = onReturnFocus,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(8.dp))
        TextButton(onClick = onTakeBreak) {
            Text("Take a Break", color = TextSecondary, fontSize = 14.sp)
        }
    }
}

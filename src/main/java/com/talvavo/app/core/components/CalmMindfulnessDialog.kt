/*
 * Shows a modal warning dialog that makes the user wait out a countdown and, by default, type a
 * fixed phrase before the confirm action is enabled. Three pieces of remembered state drive it:
 * the seconds left, lowered by a one-shot coroutine; the typed phrase; and an optional free-text
 * note. The enabled flag for the confirm button is recomputed from the first two on every
 * recomposition. The note is passed to onConfirm when the confirm button is clicked. Cancel and
 * the dialog's own dismiss request both call onDismiss without the note.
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
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvavo.app.core.theme.AlertStrict
import com.talvavo.app.core.theme.DeepSurface
import com.talvavo.app.core.theme.SubtleBorder
import com.talvavo.app.core.theme.TextMuted
import com.talvavo.app.core.theme.TextPrimary
import com.talvavo.app.core.theme.TextSecondary
import kotlinx.coroutines.delay

/**
 * countdownSeconds sets the starting wait, and 0 skips the wait entirely.
 * requireConfirmationPhrase controls whether typing the phrase is needed. onConfirm receives the
 * reason note exactly as typed, which may be an empty string.
 */
@Composable
fun CalmMindfulnessDialog(
    title: String,
    message: String,
    confirmButtonText: String,
    onConfirm: (note: String) -> Unit,
    onDismiss: () -> Unit,
    countdownSeconds: Int = 5,
    requireConfirmationPhrase: Boolean = true
) {
    val requiredPhrase = "I choose to break focus"
    // The remember calls have no keys, so this state lasts as long as the dialog stays composed.
    // Changing countdownSeconds while the dialog is showing does not restart the timer.
    var countdown by remember { mutableIntStateOf(countdownSeconds) }
    var inputPhrase by remember { mutableStateOf("") }
    var reasonNote by remember { mutableStateOf("") }

    // Counts down once per second until it reaches zero
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it starts once when the dialog enters composition and is
        // cancelled when the dialog leaves. With the default of 5, there are five one-second
        // delays, and the button reads Wait (5s) down to Wait (1s). After about five seconds, the
        // count reaches 0 and the confirm text appears.
        while (countdown > 0) {
            delay(1000L)
            countdown--
        }
    }

    // The typed text is trimmed and compared without regard to case, so "  i choose to break focus
    // " passes, while text with a missing word does not. When requireConfirmationPhrase is false,
    // only the finished countdown matters.
    val isConfirmEnabled = countdown == 0 && (!requireConfirmationPhrase || inputPhrase.trim().equals(requiredPhrase, ignoreCase = true))

    // A back press or an outside tap calls onDismiss, the same as Cancel. The dialog does not hide
    // itself, so the caller has to stop composing it in either callback.
    BasicAlertDialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            color = DeepSurface,
            border = BorderStroke(1.dp, AlertStrict.copy(alpha = 0.5f))
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // Icon
                Icon(
                    imageVector = Icons.Default.Warning,
                    contentDescription = null,
                    modifier = Modifier.size(40.dp),
                    tint = AlertStrict
                )

                Spacer(Modifier.height(16.dp))

                // Title
                Text(
                    text = title,
                    color = TextPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                Spacer(Modifier.height(10.dp))

                // Message
                Text(
                    text = message,
                    color = TextSecondary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 20.sp
                )

                // The prompt and its input field are composed only when the phrase is required.
                // When they are not shown, inputPhrase keeps its value but is ignored by the
                // enabled check.
                if (requireConfirmationPhrase) {
                    Spacer(Modifier.height(16.dp))
                    
                    Text(
                        text = "Type below to confirm:",
                        color = TextMuted,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )

                    Text(
                        text = "\"$requiredPhrase\"",
                        color = AlertStrict,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                    
                    Spacer(Modifier.height(8.dp))

                    // Validation Input Field
                    OutlinedTextField(
                        value = inputPhrase,
                        onValueChange = { inputPhrase = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = {
                            Text(text = "Type the phrase here", color = TextMuted)
                        },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = TextPrimary,
                            unfocusedTextColor = TextPrimary,
                            cursorColor = AlertStrict,
                            focusedBorderColor = AlertStrict,
                            unfocusedBorderColor = SubtleBorder
                        )
                    )
                }

                // The reason field is shown in both modes and is never needed to enable the
                // confirm button.
                Spacer(Modifier.height(14.dp))

                // Optional Exit Reason Notes
                OutlinedTextField(
                    value = reasonNote,
                    onValueChange = { reasonNote = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = {
                        Text(text = "Reason for leaving (optional)", color = TextMuted)
                    },
                    maxLines = 2,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextPrimary,
                        unfocusedTextColor = TextPrimary,
                        focusedBorderColor = SubtleBorder,
                        unfocusedBorderColor = SubtleBorder
                    )
                )

                Spacer(Modifier.height(20.dp))

                // Buttons
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The weights 1f and 1.2f split the row's width, after the 10dp gap, into
                    // about 45% for Cancel and 55% for the confirm button.
                    TextButton(
                        onClick = onDismiss,
                        modifier = Modifier.weight(1f)
                    ) {
                        Text(text = "Cancel", color = TextSecondary)
                    }

                    // While counting down, the label shows the seconds left in place of
                    // confirmButtonText. The click handler reads reasonNote when it runs, so it
                    // sends whatever note is in the field at that moment.
                    AegisPrimaryButton(
                        text = if (countdown > 0) "Wait (${countdown}s)" else confirmButtonText,
                        onClick = { onConfirm(reasonNote) },
                        modifier = Modifier.weight(1.2f),
                        enabled = isConfirmEnabled,
                        isDestructive = true
                    )
                }
            }
        }
    }
}

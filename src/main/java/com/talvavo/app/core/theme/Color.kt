/*
 * Declares the color palette as top-level Compose Color constants in ARGB form, split into a dark
 * set and a light set that Theme.kt maps onto Material color roles.
 */
package com.talvavo.app.core.theme

import androidx.compose.ui.graphics.Color

// --- Obsidian (Dark) Personas ---
val ObsidianBg = Color(0xFF0B0F17)
val DeepSurface = Color(0xFF131B2B)
val ElevatedSurface = Color(0xFF1C2538)
val SubtleBorder = Color(0xFF243048)

val TextPrimary = Color(0xFFF8FAFC)
val TextSecondary = Color(0xFF94A3B8)
val TextMuted = Color(0xFF64748B)

val CyanAccent = Color(0xFF00E5FF)
val CyanAccentMuted = Color(0xFF00838F)
val IndigoAccent = Color(0xFF6366F1)
val EmeraldFocus = Color(0xFF10B981)
val AmberWarning = Color(0xFFF59E0B)
val AlertStrict = Color(0xFFEF4444)
val AlertStrictDark = Color(0xFF991B1B)

/**
 * Both glows use the RGB of CyanAccent and AlertStrict with a low alpha byte, so they tint
 * whatever lies beneath them.
 */
val CardGlow = Color(0x1A00E5FF)
val StrictCardGlow = Color(0x1AEF4444)

// --- Aurora (Light) Personas ---
val LightBg = Color(0xFFF8FAFC)
val LightSurface = Color(0xFFFFFFFF)
val LightElevatedSurface = Color(0xFFF1F5F9)
val LightTextPrimary = Color(0xFF0F172A)
val LightTextSecondary = Color(0xFF475569)
val LightBorder = Color(0xFFE2E8F0)

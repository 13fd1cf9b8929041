/*
 * Builds the app theme by picking one of two fixed Material color schemes from a flag. After
 * composition it recolors the system status and navigation bars to that scheme's background. It
 * then wraps the content in MaterialTheme with the scheme, AegisTypography and AegisShapes.
 */
package com.talvavo.app.core.theme

import android.app.Activity
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

private val DarkColorScheme = darkColorScheme(
    primary = CyanAccent,
    onPrimary = ObsidianBg,
    primaryContainer = CyanAccentMuted,
    onPrimaryContainer = TextPrimary,
    secondary = IndigoAccent,
    onSecondary = TextPrimary,
    tertiary = EmeraldFocus,
    onTertiary = ObsidianBg,
    background = ObsidianBg,
    onBackground = TextPrimary,
    surface = DeepSurface,
    onSurface = TextPrimary,
    surfaceVariant = ElevatedSurface,
    onSurfaceVariant = TextSecondary,
    error = AlertStrict,
    onError = TextPrimary,
    outline = SubtleBorder
)

private val LightColorScheme = lightColorScheme(
    primary = CyanAccentMuted,
    onPrimary = LightSurface,
    secondary = IndigoAccent,
    onSecondary = LightSurface,
    tertiary = EmeraldFocus,
    onTertiary = LightSurface,
    background = LightBg,
    onBackground = LightTextPrimary,
    surface = LightSurface,
    onSurface = LightTextPrimary,
    surfaceVariant = LightElevatedSurface,
    onSurfaceVariant = LightTextSecondary,
    error = AlertStrict,
    onError = LightSurface,
    outline = LightBorder
)

@Composable
fun TalvaVoTheme(
    darkTheme: Boolean = true, // Dark mode by default
    content: @Composable () -> Unit
) {
    // Only the darkTheme argument picks the scheme, and it defaults to true rather than following
    // the system setting.
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
    val view = LocalView.current
    // Preview and editor views skip the window changes. The SideEffect runs after every successful
    // recomposition, so the bar colors follow a theme switch.
    if (!view.isInEditMode) {
        SideEffect {
            // If the view's context is not itself an Activity, the safe cast gives null and the
            // bars are left unchanged.
            val window = (view.context as? Activity)?.window
            window?.let {
                it.statusBarColor = colorScheme.background.toArgb()
                it.navigationBarColor = colorScheme.background.toArgb()
                val insetsController = WindowCompat.getInsetsController(it, view)
                // A light bar appearance gives dark system icons, which are used only with the
                // light scheme so they stay readable on its pale background.
                insetsController.isAppearanceLightStatusBars = !darkTheme
                insetsController.isAppearanceLightNavigationBars = !darkTheme
            }
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = AegisTypography,
        shapes = AegisShapes,
        content = content
    )
}

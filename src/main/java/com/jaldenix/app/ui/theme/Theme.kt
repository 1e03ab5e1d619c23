package com.jaldenix.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

private val JaldenixColorScheme = darkColorScheme(
    primary = orangePrimary,
    onPrimary = textPrimary,
    primaryContainer = orangeDark,
    secondary = orangeLight,
    background = darkBackground,
    onBackground = textPrimary,
    surface = darkSurface,
    onSurface = textPrimary,
    surfaceVariant = darkSurfaceVariant,
    onSurfaceVariant = textSecondary,
    error = errorRed
)

/**
 * The app is dark only; every screen reads its colours from this scheme or from Color.kt.
 */
@Composable
fun JaldenixTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = JaldenixColorScheme, content = content)
}

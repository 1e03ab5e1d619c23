@file:JvmName("ColorKt")

package com.jaldenix.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Values are 0xAARRGGBB with alpha FF, so every color here is fully opaque.
 */
val OrangePrimary = Color(0xFFFF6D00)
val OrangeLight = Color(0xFFFFAB40)
val OrangeDark = Color(0xFFCC5500)
val DarkBackground = Color(0xFF0D0D0D)
val DarkSurface = Color(0xFF1A1A1A)
val DarkSurfaceVariant = Color(0xFF252525)
val DarkCard = Color(0xFF1E1E1E)
val TextPrimary = Color(0xFFFFFFFF)
val TextSecondary = Color(0xFFB3B3B3)
val TextTertiary = Color(0xFF808080)
val SuccessGreen = Color(0xFF4CAF50)
val WarningYellow = Color(0xFFFFEB3B)
val ErrorRed = Color(0xFFEF5350)
val InfoBlue = Color(0xFF2196F3)
val OceanBlue = Color(0xFF0288D1)
val ForestGreen = Color(0xFF2E7D32)
val SunsetPurple = Color(0xFF7B1FA2)
val CherryRed = Color(0xFFC62828)
val RoyalGold = Color(0xFFFFB300)

/**
 * Ten entries in fixed order. Reading an index outside 0..9 throws, and reordering changes which
 * color each index gets.
 */
val SubjectColors = listOf(
    OrangePrimary,
    InfoBlue,
    SuccessGreen,
    Color(0xFFE91E63),
    Color(0xFF9C27B0),
    Color(0xFF00BCD4),
    Color(0xFFFF5722),
    Color(0xFF3F51B5),
    WarningYellow,
    Color(0xFF795548)
)

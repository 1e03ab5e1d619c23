/*
 * Defines the app's fixed palette as top-level Compose colours, each built from an ARGB literal
 * with full alpha. The screens import these by name. subjectColors collects ten of them into an
 * ordered list.
 */
package com.jaldenix.app.ui.theme

import androidx.compose.ui.graphics.Color

val orangePrimary = Color(0xFFFF6D00)
val orangeLight = Color(0xFFFFAB40)
val orangeDark = Color(0xFFCC5500)
val darkBackground = Color(0xFF0D0D0D)
val darkSurface = Color(0xFF1A1A1A)
val darkSurfaceVariant = Color(0xFF252525)
val darkCard = Color(0xFF1E1E1E)
val textPrimary = Color(0xFFFFFFFF)
val textSecondary = Color(0xFFB3B3B3)
val textTertiary = Color(0xFF808080)
val successGreen = Color(0xFF4CAF50)
val warningYellow = Color(0xFFFFEB3B)
val errorRed = Color(0xFFEF5350)
val infoBlue = Color(0xFF2196F3)
val oceanBlue = Color(0xFF0288D1)
val forestGreen = Color(0xFF2E7D32)
val sunsetPurple = Color(0xFF7B1FA2)
val cherryRed = Color(0xFFC62828)
val royalGold = Color(0xFFFFB300)

/**
 * Holds ten entries in a fixed order; it mixes named palette values with inline literals.
 */
val subjectColors = listOf(
    orangePrimary,
    infoBlue,
    successGreen,
    Color(0xFFE91E63),
    Color(0xFF9C27B0),
    Color(0xFF00BCD4),
    Color(0xFFFF5722),
    Color(0xFF3F51B5),
    warningYellow,
    Color(0xFF795548)
)

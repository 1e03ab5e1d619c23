/*
 * Maps the current screen width in dp to one of three size classes, reading LocalConfiguration so
 * the result follows configuration changes.
 */
package com.jaldenix.app.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

enum class WindowSizeClass {
    COMPACT,  // Phone portrait (<600dp)
    MEDIUM,   // Small tablet (600-840dp)
    EXPANDED  // Large tablet (>=840dp)
}

@Composable
fun rememberWindowSizeClass(): WindowSizeClass {
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp

    // Lower bounds are inclusive: 599dp is COMPACT, 600dp is MEDIUM and 840dp is EXPANDED.
    return when {
        screenWidth < 600 -> WindowSizeClass.COMPACT
        screenWidth < 840 -> WindowSizeClass.MEDIUM
        else -> WindowSizeClass.EXPANDED
    }
}

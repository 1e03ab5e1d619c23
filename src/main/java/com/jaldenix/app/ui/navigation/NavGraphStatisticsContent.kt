/*
 * Holds the statistics destination's composable content, which renders StatisticsScreen and
 * ignores the back stack entry it receives.
 */
package com.jaldenix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jaldenix.app.ui.screens.statistics.StatisticsScreen

internal val statisticsContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    StatisticsScreen()
}

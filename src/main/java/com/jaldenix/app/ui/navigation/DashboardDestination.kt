/*
 * Wraps the dashboard screen as a composable destination that turns a started session into
 * navigation to the focus route.
 */
package com.jaldenix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaldenix.app.ui.screens.dashboard.DashboardScreen

internal class DashboardDestination(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        DashboardScreen(
            onStartSession = { sessionId ->
                navController.navigate(Screen.Focus.createRoute(sessionId))
            },
        )
    }
}

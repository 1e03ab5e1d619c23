/*
 * Wraps the schedule screen as a composable destination in the same way as the dashboard one,
 * passing a started session id to the focus route builder.
 */
package com.jaldenix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaldenix.app.ui.screens.schedule.ScheduleScreen

internal class ScheduleDestination(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ScheduleScreen(
            onStartSession = { sessionId ->
                navController.navigate(Screen.Focus.createRoute(sessionId))
            },
        )
    }
}

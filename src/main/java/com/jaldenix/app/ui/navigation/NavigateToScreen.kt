package com.jaldenix.app.ui.navigation

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

/**
 * Implements a no-argument function type so an instance can be passed straight as an onClick
 * handler.
 */
class NavigateToScreen(
    private val navController: NavHostController,
    private val screen: Screen
) : () -> Unit {
    override operator fun invoke() {
        navController.navigate(screen.route) {
            // Pop up to the start destination, saving the popped state
            val startDestination = navController.graph.findStartDestination()
                .id
            // Keeps only the start destination below the chosen tab; saveState with restoreState
            // lets each tab return to its own stack.
            popUpTo(startDestination) {
                saveState = true
            }
            // Avoid multiple copies of the same destination
            launchSingleTop = true
            // Restore state when re-selecting a previously selected item
            restoreState = true
        }
    }
}

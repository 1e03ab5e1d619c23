/*
 * Wraps the subscription screen as a composable destination whose back callback pops the current
 * entry.
 */
package com.jaldenix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaldenix.app.ui.screens.subscription.SubscriptionScreen

internal class SubscriptionDestination(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SubscriptionScreen(
            onBack = {
                navController.popBackStack()
            },
        )
    }
}

/*
 * Wraps the onboarding screen as a composable destination that moves on to the dashboard once
 * onboarding completes.
 */
package com.jaldenix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaldenix.app.ui.screens.onboarding.OnboardingScreen

internal class OnboardingDestination(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        OnboardingScreen(
            onOnboardingComplete = {
                navController.navigate(Screen.Dashboard.route) {
                    // This inline block does the same as the shared PopUpToInclusive object and
                    // drops the onboarding entry, so back cannot reopen it.
                    popUpTo(Screen.Onboarding.route) { inclusive = true }
                }
            },
        )
    }
}

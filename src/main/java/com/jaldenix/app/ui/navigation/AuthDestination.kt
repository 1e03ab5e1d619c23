/*
 * Wraps the sign-in screen as a composable destination that picks the next route after sign-in
 * from the showOnboarding flag fixed at construction.
 */
package com.jaldenix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaldenix.app.ui.screens.auth.GoogleSignInScreen

internal class AuthDestination(
    private val navController: NavHostController,
    private val showOnboarding: Boolean,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        GoogleSignInScreen(
            onAuthSuccess = {
                val target = if (showOnboarding) Screen.Onboarding.route else Screen.Dashboard.route
                navController.navigate(target) {
                    // The inclusive pop removes the sign-in entry as well, so pressing back does
                    // not return to it.
                    popUpTo(Screen.Auth.route, PopUpToInclusive)
                }
            },
        )
    }
}

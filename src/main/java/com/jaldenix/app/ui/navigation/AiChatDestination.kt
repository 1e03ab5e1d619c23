/*
 * Wraps the chat screen as a composable destination that a nav host invokes with its scope and
 * back stack entry; neither argument is used.
 */
package com.jaldenix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jaldenix.app.ui.screens.aichat.AiChatScreen

internal class AiChatDestination(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The upgrade callback pushes the subscription route on top, leaving chat beneath it on
        // the back stack.
        AiChatScreen(
            onUpgradeToPlus = {
                navController.navigate(Screen.Subscription.route)
            },
        )
    }
}

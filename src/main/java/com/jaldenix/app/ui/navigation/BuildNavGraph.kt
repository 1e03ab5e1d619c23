package com.jaldenix.app.ui.navigation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.NavigationRailItem
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.jaldenix.app.ui.screens.focus.FocusScreen
import com.jaldenix.app.ui.screens.settings.SettingsScreen

/**
 * Registers every Screen route with its destination. Focus takes a Long sessionId; -1 starts a
 * custom focus session of the length saved in Settings. The destination classes are called
 * directly: this Compose compiler gives a class with a composable function supertype no
 * Function4 bridge for NavHost to call.
 */
fun buildNavGraph(
    navController: NavHostController,
    showOnboarding: Boolean
): NavGraphBuilder.() -> Unit = {
    composable(Screen.Auth.route) { AuthDestination(navController, showOnboarding).invoke(this, it) }
    composable(Screen.Onboarding.route) { OnboardingDestination(navController).invoke(this, it) }
    composable(Screen.Dashboard.route) { DashboardDestination(navController).invoke(this, it) }
    composable(Screen.Schedule.route) { ScheduleDestination(navController).invoke(this, it) }
    composable(Screen.AiChat.route) { AiChatDestination(navController).invoke(this, it) }
    composable(Screen.Subscription.route) { SubscriptionDestination(navController).invoke(this, it) }
    composable(Screen.Statistics.route, content = statisticsContent)
    composable(Screen.Settings.route) {
        SettingsScreen(
            onStartCustomFocus = { navController.navigate(Screen.Focus.createRoute(-1)) }
        )
    }
    composable(
        Screen.Focus.route,
        arguments = listOf(navArgument("sessionId") { type = NavType.LongType })
    ) { entry ->
        FocusScreen(
            sessionId = entry.arguments?.getLong("sessionId") ?: -1L,
            onFinish = { navController.popBackStack() }
        )
    }
}

/**
 * The rail's items: the same entries, selection and clicks as the bottom bar.
 */
@Composable
fun ColumnScope.railContent(navBackStackEntry: NavBackStackEntry?, navController: NavHostController) {
    bottomNavItems.forEach { screen ->
        val isSelected = navBackStackEntry?.destination?.route == screen.route
        NavigationRailItem(
            selected = isSelected,
            onClick = NavigateToScreen(navController, screen),
            icon = { NavItemIcon(isSelected = isSelected, screen = screen) }
        )
    }
}

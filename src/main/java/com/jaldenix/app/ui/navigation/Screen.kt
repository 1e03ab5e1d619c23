/*
 * Defines a closed set of navigation destinations. Each one is a singleton object that carries a
 * route string, a string resource for its title, and a filled and an outlined icon. Because the
 * class is sealed, a when over Screen can cover every destination without an else branch. Focus is
 * the only destination whose route has a path argument. Its route is a template, and createRoute
 * fills in the placeholder.
 */
package com.jaldenix.app.ui.navigation

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Diamond
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Login
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Diamond
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Login
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.ui.graphics.vector.ImageVector
import com.jaldenix.app.R

/**
 * selectedIcon and unselectedIcon let a caller swap between filled and outlined artwork for the
 * same destination, depending on whether it is selected.
 */
sealed class Screen(
    val route: String,
    @StringRes val titleResId: Int,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
) {
    object Dashboard : Screen(
        route = "dashboard",
        titleResId = R.string.nav_dashboard,
        selectedIcon = Icons.Default.Home,
        unselectedIcon = Icons.Outlined.Home,
    )

    /**
     * Onboarding reuses the Home icons of Dashboard. Like Auth and Subscription, it uses app_name
     * as its title instead of a string of its own.
     */
    object Onboarding : Screen(
        route = "onboarding",
        titleResId = R.string.app_name,
        selectedIcon = Icons.Default.Home,
        unselectedIcon = Icons.Outlined.Home,
    )

    object Auth : Screen(
        route = "auth",
        titleResId = R.string.app_name,
        selectedIcon = Icons.Default.Login,
        unselectedIcon = Icons.Outlined.Login,
    )

    object Subscription : Screen(
        route = "subscription",
        titleResId = R.string.app_name,
        selectedIcon = Icons.Default.Diamond,
        unselectedIcon = Icons.Outlined.Diamond,
    )

    object Statistics : Screen(
        route = "statistics",
        titleResId = R.string.nav_stats,
        selectedIcon = Icons.Default.BarChart,
        unselectedIcon = Icons.Outlined.BarChart,
    )

    object Schedule : Screen(
        route = "schedule",
        titleResId = R.string.nav_schedule,
        selectedIcon = Icons.Default.CalendarMonth,
        unselectedIcon = Icons.Outlined.CalendarMonth,
    )

    object Settings : Screen(
        route = "settings",
        titleResId = R.string.nav_settings,
        selectedIcon = Icons.Default.Settings,
        unselectedIcon = Icons.Outlined.Settings,
    )

    object AiChat : Screen(
        route = "ai_chat",
        titleResId = R.string.nav_ai_chat,
        selectedIcon = Icons.Default.SmartToy,
        unselectedIcon = Icons.Outlined.SmartToy,
    )

    /**
     * The {sessionId} segment is a placeholder, so this route is a pattern and not a path that can
     * be navigated to as written.
     */
    object Focus : Screen(
        route = "focus/{sessionId}",
        titleResId = R.string.focus_title,
        selectedIcon = Icons.Default.Timer,
        unselectedIcon = Icons.Outlined.Timer,
    ) {
        // Substitutes the id into the template, so 42 gives "focus/42". The "focus/" prefix must
        // stay in step with route, or the built path will not match the pattern.
        fun createRoute(sessionId: Long) = "focus/$sessionId"
    }
}

/*
 * Builds the app's top-level navigation shell: a Scaffold whose content is a NavHost, with a
 * navigation rail beside it on non-compact windows or a bottom bar below it on compact ones. The
 * current route is read from the back stack as state, so every navigation recomposes the shell and
 * re-decides which bar shows and which item is highlighted. The start destination is picked from
 * the sign-in and onboarding flags. Neither bar appears on the auth, onboarding, subscription or
 * focus routes.
 */
package com.jaldenix.app.ui.navigation

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.jaldenix.app.ui.theme.darkBackground
import com.jaldenix.app.ui.theme.darkSurface
import com.jaldenix.app.ui.theme.textPrimary
import com.jaldenix.app.ui.util.WindowSizeClass
import com.jaldenix.app.ui.util.rememberWindowSizeClass

/**
 * List order is the order of items in the bottom bar, and each entry's route is matched exactly
 * against the current route to mark selection.
 */
val bottomNavItems = listOf(
    Screen.Dashboard,
    Screen.Schedule,
    Screen.AiChat,
    Screen.Statistics,
    Screen.Settings
)

/**
 * Callers may pass their own controller to drive navigation from outside; otherwise one is
 * remembered for this composition.
 */
@Composable
fun JaldenixNavGraph(
    showOnboarding: Boolean,
    isSignedIn: Boolean,
    navController: NavHostController = rememberNavController()
) {
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // Null when there is no back stack entry; then every route check passes and the startsWith
    // fallback gives false, so useRail depends only on the window size.
    val currentDestination = navBackStackEntry?.destination?.route
    val windowSizeClass = rememberWindowSizeClass()

    // Sign-in is checked first, so a signed-out user with showOnboarding true still starts at
    // Auth.
    val startDestination = when {
        !isSignedIn -> Screen.Auth.route
        showOnboarding -> Screen.Onboarding.route
        else -> Screen.Dashboard.route
    }

    // Use rail navigation on non-compact windows, bottom nav on compact ones.
    val useRail = windowSizeClass != WindowSizeClass.COMPACT &&
        currentDestination != Screen.Auth.route &&
        currentDestination != Screen.Onboarding.route &&
        currentDestination != Screen.Subscription.route &&
        currentDestination != Screen.Focus.route &&
        !(currentDestination?.startsWith("focus/") ?: false)

    // The bottom bar repeats the route exclusions and adds !useRail, so on a wide window showing a
    // focus route neither the bar nor the rail appears.
    Scaffold(
        bottomBar = {
            if (currentDestination != Screen.Auth.route &&
                currentDestination != Screen.Onboarding.route &&
                currentDestination != Screen.Subscription.route &&
                currentDestination != Screen.Focus.route &&
                !(currentDestination?.startsWith("focus/") ?: false) &&
                !useRail
            ) {
                NavigationBar(
                    containerColor = darkSurface,
                    tonalElevation = 0.dp
                ) {
                    // Routes carrying arguments, such as one starting with "focus/", match none of
                    // these items, so nothing is highlighted.
                    bottomNavItems.forEach { screen ->
                        val isSelected = navBackStackEntry?.destination?.route == screen.route
                        // The click handler pops to the graph's start destination with saved
                        // state, avoids stacking a duplicate on top, and restores that item's
                        // saved state.
                        NavigationBarItem(
                            selected = isSelected,
                            onClick = NavigateToScreen(navController, screen),
                            icon = { NavItemIcon(isSelected = isSelected, screen = screen) }
                        )
                    }
                }
            }
        },
        containerColor = darkBackground
    ) { innerPadding ->
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // The rail sits left of the NavHost in the Row, and the NavHost's weight(1f) takes the
            // remaining width.
            if (useRail) {
                NavigationRail(
                    modifier = Modifier.fillMaxHeight(),
                    containerColor = darkSurface,
                    contentColor = textPrimary
                ) {
                    railContent(
                        navBackStackEntry = navBackStackEntry,
                        navController = navController
                    )
                }
            }
            NavHost(
                navController = navController,
                startDestination = startDestination,
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f),
                builder = buildNavGraph(
                    navController = navController,
                    showOnboarding = showOnboarding
                )
            )
        }
    }
}

/*
 * Draws a navigation item's icon, switching between the screen's selected and unselected vectors,
 * with its title string as the content description.
 */
package com.jaldenix.app.ui.navigation

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

@Composable
fun NavItemIcon(isSelected: Boolean, screen: Screen) {
    Icon(
        imageVector = if (isSelected) screen.selectedIcon else screen.unselectedIcon,
        contentDescription = stringResource(screen.titleResId)
    )
}

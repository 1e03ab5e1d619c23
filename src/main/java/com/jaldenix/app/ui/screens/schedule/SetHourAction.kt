/*
 * Stores raw hour text; AddSessionConfirmAction parses it later, falling back to 12.
 */
package com.jaldenix.app.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal fun SetHourAction(hourStr: MutableState<String>): (String) -> Unit = { hourStr.value = it }

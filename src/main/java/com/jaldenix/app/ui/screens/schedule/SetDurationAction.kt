/*
 * Stores raw duration text; AddSessionConfirmAction parses it later, falling back to 25.
 */
package com.jaldenix.app.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal fun SetDurationAction(durationStr: MutableState<String>): (String) -> Unit = { durationStr.value = it }

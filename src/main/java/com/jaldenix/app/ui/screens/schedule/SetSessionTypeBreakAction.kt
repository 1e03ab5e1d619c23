/*
 * Marks the pending session as a break by writing "break" into sessionType.
 */
package com.jaldenix.app.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal fun SetSessionTypeBreakAction(sessionType: MutableState<String>): () -> Unit =
    { sessionType.value = "break" }

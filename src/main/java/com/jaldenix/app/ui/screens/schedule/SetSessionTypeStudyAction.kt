/*
 * Marks the pending session as study by writing "study" into sessionType.
 */
package com.jaldenix.app.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal fun SetSessionTypeStudyAction(sessionType: MutableState<String>): () -> Unit =
    { sessionType.value = "study" }

/*
 * Stores raw minute text; AddSessionConfirmAction turns unparseable input into 0.
 */
package com.jaldenix.app.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal fun SetMinuteAction(minuteStr: MutableState<String>): (String) -> Unit = { minuteStr.value = it }

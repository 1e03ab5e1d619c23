/*
 * Stores subject text as typed; blank input is replaced only when the add is confirmed.
 */
package com.jaldenix.app.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal fun SetSubjectAction(subject: MutableState<String>): (String) -> Unit = { subject.value = it }

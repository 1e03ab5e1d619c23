package com.jaldenix.app.ui.screens.schedule

import androidx.compose.runtime.MutableState

// Empty subject falls back to a generic title; bad numbers fall back to 12:00 and 25 minutes
internal fun AddSessionConfirmAction(
    onAdd: (String, String, Int, Int, Int) -> Unit,
    hourStr: MutableState<String>,
    minuteStr: MutableState<String>,
    durationStr: MutableState<String>,
    subject: MutableState<String>,
    sessionType: MutableState<String>
): () -> Unit = {
    onAdd(
        subject.value.ifBlank { "جلسة" },
        sessionType.value,
        (durationStr.value.toIntOrNull() ?: 25),
        (hourStr.value.toIntOrNull() ?: 12),
        (minuteStr.value.toIntOrNull() ?: 0)
    )
}

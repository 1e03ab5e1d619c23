package com.jaldenix.app.ui.screens.schedule

import androidx.compose.runtime.State
import com.jaldenix.app.data.database.entity.StudySession
import com.jaldenix.app.viewmodel.ScheduleUiState
import com.jaldenix.app.viewmodel.ScheduleViewModel

// The new session goes on the currently selected day
internal fun AddSessionAction(
    viewModel: ScheduleViewModel,
    uiState: State<ScheduleUiState>
): (String, String, Int, Int, Int) -> Unit = { subjectName, type, duration, hour, minute ->
    val sd = uiState.value.selectedDay
    viewModel.addSession(StudySession(subjectName = subjectName, dayOfWeek = sd, startHour = hour, startMinute = minute, durationMinutes = duration, sessionType = type, scheduledDate = System.currentTimeMillis()))
}

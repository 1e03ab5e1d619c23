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
    viewModel.addSession(StudySession(subjectName = subjectName, dayOfWeek = uiState.value.selectedDay, startHour = hour, startMinute = minute, durationMinutes = duration, sessionType = type, scheduledDate = System.currentTimeMillis()))
}

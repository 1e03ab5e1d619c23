/*
 * Shows a weekly study timetable where the user can add, edit, delete, start and generate
 * sessions. ScheduleScreen collects the view model's UI state and draws a header with a generate
 * button, seven day chips and a list for the selected day. Each user action goes back to the view
 * model, which holds the sessions, the selected day, the dialog flags and any pending proposal.
 * While a proposal exists, it replaces the stored sessions in the list until the user accepts or
 * rejects it. AddSessionDialog keeps its form in local state, and the screen's onAdd either adds a
 * new session or updates a copy of the edited one.
 */
package com.jaldenix.app.ui.screens.schedule

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jaldenix.app.R
import com.jaldenix.app.data.database.entity.StudySession
import com.jaldenix.app.ui.theme.darkBackground
import com.jaldenix.app.ui.theme.darkSurfaceVariant
import com.jaldenix.app.ui.theme.orangePrimary
import com.jaldenix.app.ui.theme.textPrimary
import com.jaldenix.app.ui.theme.textSecondary
import com.jaldenix.app.viewmodel.ScheduleViewModel
import java.util.Calendar

/**
 * Entry point for the schedule tab. onStartSession receives the id of a stored session once the
 * user confirms the start dialog; when it is null, confirming only closes the dialog. The view
 * model defaults to the instance scoped to the current owner through viewModel().
 */
@Composable
fun ScheduleScreen(
    onStartSession: ((Long) -> Unit)? = null,
    viewModel: ScheduleViewModel = viewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The calendar is remembered, so the hour, minute and weekday read below belong to the moment
    // the screen entered composition and do not move forward while it stays shown.
    val now = remember { Calendar.getInstance() }
    val currentHour = now.get(Calendar.HOUR_OF_DAY)
    val currentMinute = now.get(Calendar.MINUTE)
    // todayAdjusted: 1=Monday .. 7=Sunday
    val todayCal = now.get(Calendar.DAY_OF_WEEK)
    // Calendar numbers Sunday as 1 and Saturday as 7. Tuesday (3) becomes 2 and Sunday (1) becomes
    // 7, so the week starts on Monday.
    val todayAdjusted = if (todayCal == Calendar.SUNDAY) 7 else todayCal - 1

    // Index 0 is Monday, so a day number d maps to dayNames[d - 1]. This order has to stay in step
    // with the 1..7 loop of the day tabs.
    val dayNames = listOf(
        stringResource(R.string.schedule_monday),
        stringResource(R.string.schedule_tuesday),
        stringResource(R.string.schedule_wednesday),
        stringResource(R.string.schedule_thursday),
        stringResource(R.string.schedule_friday),
        stringResource(R.string.schedule_saturday),
        stringResource(R.string.schedule_sunday)
    )

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        floatingActionButton = {
            FloatingActionButton(
                onClick = ShowAddDialogAction(viewModel),
                containerColor = orangePrimary,
                contentColor = darkBackground
            ) {
                // The floating button reuses the manual-add string as its accessibility label.
                Icon(Icons.Default.Add, contentDescription = stringResource(R.string.onboarding_manual_add))
            }
        },
        containerColor = darkBackground
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(20.dp)
        ) {
            // Header row with the title on the left and the generate button pushed to the right
            // edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.schedule_title),
                    style = MaterialTheme.typography.displaySmall,
                    color = textPrimary,
                    fontWeight = FontWeight.Bold
                )
                // The button is disabled while isLoading is true, so no second request can start
                // from here during a running one.
                TextButton(onClick = viewModel::suggestWithAi, enabled = !uiState.isLoading) {
                    Text(
                        stringResource(if (uiState.isLoading) R.string.loading else if (uiState.isEmpty) R.string.schedule_generate else R.string.schedule_regenerate),
                        color = orangePrimary
                    )
                }
            }

            // The dialog is composed only while the view model's flag is set, so clearing that
            // flag removes it and drops its local field state.
            if (uiState.showAddDialog) {
                // Editing keeps the session's id and day; adding puts the session on the selected day.
                val editing = uiState.editingSession
                // onAdd arguments come as subject, type, duration, hour, minute. In edit mode they
                // overwrite those five fields of a copy of the session, and its other fields stay
                // as they were.
                AddSessionDialog(
                    onDismiss = DismissDialogAction(viewModel),
                    onAdd = if (editing == null) AddSessionAction(viewModel, rememberUpdatedState(uiState)) else ({ subject, type, dur, hour, min ->
                        viewModel.updateSession(editing.copy(subjectName = subject, sessionType = type, durationMinutes = dur, startHour = hour, startMinute = min))
                    }),
                    editing = editing
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Day tabs
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Days run from 1 to 7 with Monday first, the same numbering as todayAdjusted,
                // selectedDay and the sessions' dayOfWeek.
                for (day in 1..7) {
                    val isSelected = uiState.selectedDay == day
                    val isToday = day == todayAdjusted
                    // take(3) keeps at most the first three characters of the localized name, so a
                    // name of six letters shows its first three and a shorter name shows whole.
                    val dayShort = dayNames[day - 1].take(3)
                    FilterChip(
                        selected = isSelected,
                        onClick = SelectDayAction(viewModel, day),
                        label = {
                            Text(
                                dayShort,
                                style = MaterialTheme.typography.labelMedium,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                            )
                            if (isToday && !isSelected) {
                                // The dot marks today only when today's chip is not the selected
                                // one; a selected chip shows just its selected colors.
                                Spacer(modifier = Modifier.width(4.dp))
                                Box(
                                    modifier = Modifier
                                        .size(6.dp)
                                        .background(orangePrimary, RoundedCornerShape(99.dp))
                                )
                            }
                        },
                        shape = RoundedCornerShape(12.dp),
                        colors = FilterChipDefaults.filterChipColors(
                            containerColor = darkSurfaceVariant,
                            labelColor = textSecondary,
                            selectedContainerColor = orangePrimary,
                            selectedLabelColor = darkBackground
                        )
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // A generated proposal is shown in the day list until it is accepted or rejected.
            val proposing = uiState.proposedSessions.isNotEmpty()
            // The accept/reject bar appears only while proposedSessions is non-empty, so an empty
            // proposal list never shows it.
            if (proposing) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // An aiStatus of exactly "fallback" picks the local-success text; any other
                    // value, null included, shows the AI-success text.
                    Text(
                        stringResource(if (uiState.aiStatus == "fallback") R.string.schedule_local_success else R.string.schedule_ai_success),
                        style = MaterialTheme.typography.bodyMedium,
                        color = textSecondary,
                        modifier = Modifier.weight(1f)
                    )
                    // Both buttons act on the whole proposal at once, across all seven days, not
                    // only on the day being viewed.
                    TextButton(onClick = viewModel::rejectProposedSessions) { Text(stringResource(R.string.focus_no), color = textSecondary) }
                    Button(
                        onClick = viewModel::acceptProposedSessions,
                        colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
                    ) { Text(stringResource(R.string.focus_yes)) }
                }
                Spacer(modifier = Modifier.height(8.dp))
            }

            // The placeholder is skipped during a proposal, so a proposal made for an empty week
            // still shows its sessions.
            if (uiState.isEmpty && !proposing) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("📅", fontSize = 64.sp)
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        stringResource(R.string.schedule_empty),
                        style = MaterialTheme.typography.bodyLarge,
                        color = textSecondary
                    )
                    Spacer(modifier = Modifier.height(24.dp))
                    // This button and the floating button each build their own action object from
                    // the view model to open the add dialog.
                    Button(
                        onClick = ShowAddDialogInListAction(viewModel),
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
                    ) {
                        Text(stringResource(R.string.onboarding_manual_add))
                    }
                }
            } else {
                // With a proposal, its flat list is filtered by dayOfWeek. Otherwise the stored
                // sessions come from a map keyed by day, and a day with no key yields an empty
                // list: selectedDay 3 with no key 3 shows nothing.
                val daySessions = if (proposing) uiState.proposedSessions.filter { it.dayOfWeek == uiState.selectedDay } else uiState.sessions[uiState.selectedDay] ?: emptyList()
                // The list gets true here only when the selected tab is today; it also receives
                // the hour and minute captured at composition.
                val isViewingToday = uiState.selectedDay == todayAdjusted

                // Id of the session waiting for start confirmation, with null meaning no dialog.
                // It is remembered inside this branch, so switching to the empty placeholder
                // resets it.
                var startSessionId by remember { mutableStateOf<Long?>(null) }

                // Confirm clears the pending id before calling onStartSession, so the dialog
                // closes even if the callback navigates away or is null. An outside tap and Cancel
                // only clear the id.
                startSessionId?.let { sessionId ->
                    AlertDialog(
                        onDismissRequest = {
                            startSessionId = null
                        },
                        title = { Text(stringResource(R.string.dashboard_start_session), color = textPrimary) },
                        text = { Text(stringResource(R.string.focus_stay_focused), color = textSecondary) },
                        confirmButton = {
                            Button(
                                onClick = {
                                    startSessionId = null
                                    onStartSession?.invoke(sessionId)
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
                            ) {
                                Text(stringResource(R.string.schedule_start))
                            }
                        },
                        dismissButton = {
                            TextButton(onClick = { startSessionId = null }) { Text(stringResource(R.string.cancel), color = textSecondary) }
                        },
                        containerColor = darkSurfaceVariant
                    )
                }

                // A proposed session is not stored yet, so its card offers no start, edit or delete.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = ScheduleDayLazyContent(
                        daySessions, currentHour, currentMinute, isViewingToday,
                        onStartSession = if (proposing) null else ({ startSessionId = it }),
                        onEdit = if (proposing) null else viewModel::showEditDialog,
                        onDelete = if (proposing) null else viewModel::deleteSession
                    )
                )
            }
        }
    }
}

/**
 * Form dialog for one session, used to add and to edit. Editing changes only the title and the
 * starting field values here; what happens on save is up to the caller's onAdd.
 */
@Composable
fun AddSessionDialog(
    onDismiss: () -> Unit,
    onAdd: (String, String, Int, Int, Int) -> Unit,
    editing: StudySession? = null
) {
    // These fields are remembered inside the dialog, so they start again from the defaults (or the
    // edited session's values) each time the dialog enters composition.
    val subject = remember { mutableStateOf(editing?.subjectName ?: "") }
    // Numbers are held as text so a field can be empty or partly typed. A new session starts at 25
    // minutes, 15 o'clock and minute 0.
    val durationStr = remember { mutableStateOf("${editing?.durationMinutes ?: 25}") }
    val hourStr = remember { mutableStateOf("${editing?.startHour ?: 15}") }
    val minuteStr = remember { mutableStateOf("${editing?.startMinute ?: 0}") }
    // The chips set only "study" and "break" (an edited session keeps its type until one is
    // tapped), and the chosen one is passed to onAdd as is.
    val type = remember { mutableStateOf(editing?.sessionType ?: "study") }

    // An outside tap calls onDismiss without reading the fields, so unsaved edits are lost.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(stringResource(if (editing == null) R.string.onboarding_manual_add else R.string.edit), color = textPrimary)
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                OutlinedTextField(
                    value = subject.value, onValueChange = SetSubjectAction(subject),
                    label = {
                        Text(stringResource(R.string.onboarding_subjects_hint))
                    },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = textPrimary, unfocusedTextColor = textPrimary
                    )
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Selection compares the stored type text exactly, so an edited session whose
                    // type is neither "study" nor "break" shows no chip selected until one is
                    // tapped.
                    FilterChip(
                        selected = type.value == "study",
                        onClick = SetSessionTypeStudyAction(type),
                        label = {
                            Text(stringResource(R.string.schedule_study))
                        }
                    )
                    FilterChip(
                        selected = type.value == "break",
                        onClick = SetSessionTypeBreakAction(type),
                        label = {
                            Text(stringResource(R.string.schedule_break))
                        }
                    )
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    OutlinedTextField(
                        value = hourStr.value, onValueChange = SetHourAction(hourStr),
                        label = {
                            Text(stringResource(R.string.stats_hours))
                        },
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = textPrimary, unfocusedTextColor = textPrimary
                        ), modifier = Modifier.weight(1f)
                    )
                    OutlinedTextField(
                        value = minuteStr.value, onValueChange = SetMinuteAction(minuteStr),
                        label = {
                            Text(stringResource(R.string.stats_minutes))
                        },
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = textPrimary, unfocusedTextColor = textPrimary
                        ), modifier = Modifier.weight(1f)
                    )
                }

                OutlinedTextField(
                    value = durationStr.value, onValueChange = SetDurationAction(durationStr),
                    label = {
                        Text(stringResource(R.string.settings_session_duration))
                    },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = textPrimary, unfocusedTextColor = textPrimary
                    )
                )

            }
        },
        confirmButton = {
            TextButton(onClick = AddSessionConfirmAction(onAdd, hourStr, minuteStr, durationStr, subject, type)) {
                // Save uses a confirm action that is given the state holders themselves, not their
                // current strings, so it can read the values present when the button is tapped.
                Text(stringResource(R.string.save), color = orangePrimary)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancel calls the same onDismiss as an outside tap, so both paths close the
                // dialog the same way.
                Text(stringResource(R.string.cancel), color = textSecondary)
            }
        },
        containerColor = darkSurfaceVariant
    )
}

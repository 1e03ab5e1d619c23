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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.jaldenix.app.ui.theme.darkBackground
import com.jaldenix.app.ui.theme.darkSurfaceVariant
import com.jaldenix.app.ui.theme.orangePrimary
import com.jaldenix.app.ui.theme.textPrimary
import com.jaldenix.app.ui.theme.textSecondary
import com.jaldenix.app.viewmodel.ScheduleViewModel
import java.util.Calendar

@Composable
fun ScheduleScreen(
    onStartSession: ((Long) -> Unit)? = null,
    viewModel: ScheduleViewModel = viewModel()
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The time is read once and kept across recompositions, so the hour, minute and today's day
    // stay fixed while this screen stays composed. Current and past markers do not move forward on
    // their own.
    val now = remember { Calendar.getInstance() }
    val currentHour = now.get(Calendar.HOUR_OF_DAY)
    val currentMinute = now.get(Calendar.MINUTE)
    // todayAdjusted: 1=lunes .. 7=domingo
    val todayCal = now.get(Calendar.DAY_OF_WEEK)
    // Calendar numbers Sunday as 1 and Saturday as 7. This maps it to 1 for Monday through 7 for
    // Sunday, the numbering used by the day chips and selectedDay. For example, Monday (2) becomes
    // 1 and Sunday (1) becomes 7.
    val todayAdjusted = if (todayCal == Calendar.SUNDAY) 7 else todayCal - 1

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
                onClick = { viewModel.showAddDialog() },
                containerColor = orangePrimary,
                contentColor = darkBackground
            ) {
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
            }

            // AlertDialog opens in its own window, so where it sits inside this Column does not
            // affect the layout.
            if (uiState.showAddDialog) {
                AddSessionDialog(
                    onDismiss = { viewModel.hideAddDialog() },
                    onAdd = { subject, type, hour, min, dur ->
                        viewModel.addSession(subject, type, hour, min, dur)
                    }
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
                // Chips run 1..7 in the same Monday-first numbering as todayAdjusted.
                for (day in 1..7) {
                    val isSelected = uiState.selectedDay == day
                    val isToday = day == todayAdjusted
                    // Day numbers start at 1, so the list index is day minus 1. Names shorter than
                    // three characters are kept whole.
                    val dayShort = dayNames[day - 1].take(3)
                    FilterChip(
                        selected = isSelected,
                        onClick = { viewModel.selectDay(day) },
                        label = {
                            Text(
                                dayShort,
                                style = MaterialTheme.typography.labelMedium,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                            )
                            if (isToday && !isSelected) {
                                // The dot marks today only when its chip is not selected, because
                                // a selected chip is already highlighted.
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

            // This empty view depends on uiState.isEmpty, not on the selected day. A day with no
            // sessions goes to the list branch and shows an empty list.
            if (uiState.isEmpty) {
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
                    Button(
                        onClick = viewModel::showAddDialog,
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
                    ) {
                    }
                }
            } else {
                // A day with no entry in the map is shown as an empty list rather than failing.
                val daySessions = uiState.sessions[uiState.selectedDay] ?: emptyList()
                val isViewingToday = uiState.selectedDay == todayAdjusted

                LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(daySessions) { session ->
                        val isCurrentSession = isViewingToday && session.isActiveAt(currentHour, currentMinute)
                        val sessionStartMinutes = session.startHour * 60 + session.startMinute
                        val currentTotalMinutes = currentHour * 60 + currentMinute
                        // A session counts as past only after its end minute has gone by. A 15:00
                        // session of 25 minutes ends at 925; at 15:25 (925) it is not past, and at
                        // 15:26 (926) it is. A session whose end goes beyond 1439, such as 23:50
                        // plus 25, is never past on that day.
                        val isPast = isViewingToday && currentTotalMinutes > sessionStartMinutes + session.durationMinutes

                        // Each row remembers its own flag, so only the tapped row's dialog opens.
                        var showModeDialog by remember { mutableStateOf(false) }

                        if (showModeDialog) {
                            AlertDialog(
                            onDismissRequest = {
                                showModeDialog = false
                            },
                            title = { 
                            },
                            text = { 
                            },
                            confirmButton = {
                                Button(
                                    onClick = { 
                                        showModeDialog = false
                                        onStartSession?.invoke(session.id)
                                    },
                                    colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
                                ) {
                                }
                            },
                            dismissButton = {
                            },
                            containerColor = darkSurfaceVariant
                        )
                        }

                        // The card's start action only opens the confirm dialog. The session
                        // itself starts from the dialog's confirm button.
                        ScheduleSlotCard(
                            session = session,
                            isCurrentSession = isCurrentSession,
                            isPast = isPast,
                            onStartSession = { 
                                showModeDialog = true
                            }
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun AddSessionDialog(
    onDismiss: () -> Unit,
    onAdd: (String, String, Int, Int, Int) -> Unit
) {
    // These fields are remembered inside the dialog, so they start again from the defaults each
    // time the dialog enters composition.
    var subject by remember { mutableStateOf("") }
    var durationStr by remember { mutableStateOf("25") }
    var hourStr by remember { mutableStateOf("15") }
    var minuteStr by remember { mutableStateOf("0") }
    // The only values set here are "study" and "break", and the chosen one is passed to addSession
    // as is.
    var type by remember { mutableStateOf("study") }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                OutlinedTextField(
                    value = subject, onValueChange = { subject = it },
                    label = {
                    },
                    colors = TextFieldDefaults.outlinedTextFieldColors(
                        focusedTextColor = textPrimary, unfocusedTextColor = textPrimary
                    )
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    FilterChip(
                        selected = type == "study",
                        onClick = { type = "study" },
                        label = {
                        }
                    )
                    FilterChip(
                        selected = type == "break",
                        onClick = { type = "break" },
                        label = {
                        }
                    )
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    OutlinedTextField(
                        value = hourStr, onValueChange = { hourStr = it },
                        label = {
                        },
                        colors = TextFieldDefaults.outlinedTextFieldColors(
                            focusedTextColor = textPrimary, unfocusedTextColor = textPrimary
                        ), modifier = Modifier.weight(1f)
                    )
                    OutlinedTextField(
                        value = minuteStr, onValueChange = { minuteStr = it },
                        label = {
                        },
                        colors = TextFieldDefaults.outlinedTextFieldColors(
                            focusedTextColor = textPrimary, unfocusedTextColor = textPrimary
                        ), modifier = Modifier.weight(1f)
                    )
                }

                OutlinedTextField(
                    value = durationStr, onValueChange = { durationStr = it },
                    label = {
                    },
                    colors = TextFieldDefaults.outlinedTextFieldColors(
                        focusedTextColor = textPrimary, unfocusedTextColor = textPrimary
                    )
                )

            }
        },
        confirmButton = {
            TextButton(onClick = {
                val h = hourStr.toIntOrNull() ?: 15
                val m = minuteStr.toIntOrNull() ?: 0
                val dur = durationStr.toIntOrNull() ?: 25
                if (subject.isNotBlank()) {
                    // With a blank subject nothing is sent, and the fields keep their text.
                    onAdd(subject, type, h, m, dur)
                }
            }) {
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
            }
        },
        containerColor = darkSurfaceVariant
    )
}

/*
 * Shows a full-screen focus timer driven by the FocusViewModel's uiState flow. On entry, a
 * launched effect does one of two things: it loads a stored session by id, or, for id -1, it
 * starts a custom focus whose length in minutes is read from the app's private shared preferences.
 * While the screen is composed, the window keeps the display on. During a running or paused
 * session, back presses open a cancel dialog instead of leaving. The body switches between a
 * completion view, the live timer with its controls and a loading spinner, and onFinish is called
 * after a confirmed cancel or the continue tap.
 */
package com.jaldenix.app.ui.screens.focus

import android.app.Activity
import android.content.Context
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jaldenix.app.R
import com.jaldenix.app.ui.components.CircularProgressTimer
import com.jaldenix.app.ui.theme.darkBackground
import com.jaldenix.app.ui.theme.darkSurface
import com.jaldenix.app.ui.theme.darkSurfaceVariant
import com.jaldenix.app.ui.theme.errorRed
import com.jaldenix.app.ui.theme.infoBlue
import com.jaldenix.app.ui.theme.orangePrimary
import com.jaldenix.app.ui.theme.textPrimary
import com.jaldenix.app.ui.theme.textSecondary
import com.jaldenix.app.viewmodel.FocusViewModel

/**
 * A sessionId above zero selects a stored session and -1 selects custom focus; any other value
 * starts nothing, so the spinner branch stays visible. The default viewModel() returns the
 * instance scoped to the nearest ViewModelStoreOwner, so its state outlives recomposition and
 * configuration changes.
 */
@Composable
fun FocusScreen(
    sessionId: Long,
    onFinish: () -> Unit,
    viewModel: FocusViewModel = viewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, and every new state recomposes the
    // whole screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Keyed on sessionId, so it runs when the composable enters composition or the id changes. It
    // also runs again after a configuration change, when the ViewModel keeps its state, which is
    // why the guards below check the current state before starting anything.
    LaunchedEffect(sessionId) {
        // The session == null, isRunning and isComplete checks stop a session that is already
        // loaded, running or finished from being loaded and restarted.
        if (sessionId > 0 && uiState.session == null && !uiState.isRunning && !uiState.isComplete) {
            viewModel.loadAndStartSession(sessionId)
        } else if (sessionId == -1L && !uiState.isRunning && !uiState.isComplete) {
            val prefs = context.getSharedPreferences("jaldenix_prefs", Context.MODE_PRIVATE)
            // Falls back to 25 minutes when the key has never been written.
            val savedMin = prefs.getInt("custom_focus_minutes", 25)
            viewModel.startCustomFocus(savedMin)
        }
    }

    // Keep screen on during focus session
    DisposableEffect(Unit) {
        // When LocalContext is not an Activity, window is null, and both the add and the clear
        // become no-ops through the safe calls.
        val window = (context as? Activity)?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Clearing the flag when the screen leaves composition keeps the screen-on behaviour from
        // carrying over to the next destination.
        onDispose {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    // Prevent back navigation during active session
    BackHandler(enabled = uiState.isRunning || uiState.isPaused) {
        // When neither running nor paused, for example on the completion view or while loading,
        // the handler is disabled and back navigates normally.
        viewModel.showCancelDialog()
    }

    // Cancel confirmation dialog
    if (uiState.showCancelDialog) {
        // Tapping outside and the continue button both only dismiss. Confirm cancels the session
        // in the ViewModel before calling onFinish, so the cancellation is issued before
        // navigation away.
        AlertDialog(
            onDismissRequest = { viewModel.dismissCancelDialog() },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.cancelSession()
                    onFinish()
                }) {
                    Text("تأكيد الإلغاء", color = errorRed)
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.dismissCancelDialog() }) {
                    Text("متابعة", color = orangePrimary)
                }
            },
            title = { Text("إلغاء الجلسة؟", color = textPrimary) },
            text = { Text("هل أنت متأكد؟ لن يُحتسب هذا الوقت في تقدمك.", color = textSecondary) },
            containerColor = darkSurface,
            titleContentColor = textPrimary,
            textContentColor = textSecondary
        )
    }

    // Branch order matters: isComplete is tested first, so the completion view wins even while
    // uiState.session is still set.
    Box(modifier = Modifier.fillMaxSize().background(darkBackground), contentAlignment = Alignment.Center) {
        when {
            uiState.isComplete -> {
                Column(modifier = Modifier.padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("🎉", fontSize = 80.sp)
                    Spacer(Modifier.height(24.dp))
                    Text(stringResource(R.string.focus_session_complete), style = MaterialTheme.typography.displaySmall, color = orangePrimary, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(16.dp))
                    // Custom focus sessions show a hardcoded line instead of the focus_great_job
                    // resource.
                    if (!uiState.isCustomFocus) {
                        Text(stringResource(R.string.focus_great_job), style = MaterialTheme.typography.headlineSmall, color = textSecondary, textAlign = TextAlign.Center)
                    } else {
                        Text("أحسنت! خلصت وقت التركيز 🔥", style = MaterialTheme.typography.headlineSmall, color = textSecondary, textAlign = TextAlign.Center)
                    }
                    Spacer(Modifier.height(40.dp))
                    Button(
                        onClick = onFinish,
                        modifier = Modifier.fillMaxWidth().height(56.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
                    ) { Text(stringResource(R.string.focus_continue)) }
                }
            }

            uiState.session != null -> {
                // uiState is read once per composition, so this is the same value the branch
                // condition just checked.
                val session = uiState.session!!
                Column(modifier = Modifier.padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {

                    // Lock badge
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Lock, null, modifier = Modifier.size(20.dp), tint = errorRed)
                        Spacer(Modifier.width(6.dp))
                        Text("🔒 الهاتف مقفول", color = errorRed, style = MaterialTheme.typography.bodyMedium)
                    }
                    Spacer(Modifier.height(12.dp))

                    // State label
                    Text(
                        if (uiState.isBreak) stringResource(R.string.focus_break)
                        else stringResource(R.string.focus_studying),
                        style = MaterialTheme.typography.titleLarge,
                        color = if (uiState.isBreak) infoBlue else orangePrimary,
                        fontWeight = FontWeight.Bold
                    )

                    // The subject line is dropped entirely for an empty name rather than leaving a
                    // blank text row.
                    if (session.subjectName.isNotEmpty()) {
                        Text(session.subjectName, style = MaterialTheme.typography.headlineMedium, color = textPrimary, fontWeight = FontWeight.Bold)
                    }

                    Spacer(Modifier.height(40.dp))

                    // Circular Timer — يحسب التقدم من الـ totalTimeMs
                    val progress = if (uiState.totalTimeMs > 0)
                        (uiState.totalTimeMs - uiState.timeRemainingMs).toFloat() / uiState.totalTimeMs
                    else 0f
                    // Integer division splits the remaining time. For example, 754321 ms gives 754
                    // s, then 12 min and 34 s, shown as "12:34". Minutes are not capped at 59, so
                    // 90 minutes shows "90:00".
                    val displayMin = (uiState.timeRemainingMs / 1000 / 60).toInt()
                    val displaySec = (uiState.timeRemainingMs / 1000 % 60).toInt()
                    // Both fields are zero-padded to two digits, so 5 min 7 s shows as "05:07".
                    val timeText = String.format("%02d:%02d", displayMin, displaySec)

                    // progress is the elapsed fraction. For example, a total of 1500000 ms with
                    // 375000 ms left gives 0.75. A zero total gives 0 instead of dividing by it.
                    CircularProgressTimer(
                        progress = progress,
                        timeText = timeText,
                        subtitle = stringResource(R.string.focus_remaining),
                        size = 260.dp,
                        color = if (uiState.isBreak) infoBlue else orangePrimary,
                        strokeWidth = 14.dp
                    )

                    Spacer(Modifier.height(16.dp))
                    Text(stringResource(R.string.focus_stay_focused), style = MaterialTheme.typography.bodyLarge, color = textSecondary, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(40.dp))

                    // Controls
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                        // Opens the same confirmation dialog as the back press, so cancelling
                        // always goes through one confirm path.
                        FloatingActionButton(
                            onClick = { viewModel.showCancelDialog() },
                            containerColor = darkSurfaceVariant,
                            contentColor = errorRed,
                            modifier = Modifier.size(56.dp),
                            shape = RoundedCornerShape(16.dp)
                        ) { Icon(Icons.Default.Close, stringResource(R.string.focus_cancel)) }

                        // One button toggles on isPaused, and the icon and content description
                        // below switch on the same flag, so they always agree with the action.
                        FloatingActionButton(
                            onClick = {
                                if (uiState.isPaused) viewModel.resumeSession()
                                else viewModel.pauseSession()
                            },
                            containerColor = orangePrimary,
                            contentColor = darkBackground,
                            modifier = Modifier.size(72.dp),
                            shape = RoundedCornerShape(16.dp)
                        ) {
                            Icon(
                                if (uiState.isPaused) Icons.Default.PlayArrow else Icons.Default.Pause,
                                if (uiState.isPaused) stringResource(R.string.focus_resume) else stringResource(R.string.focus_pause),
                                modifier = Modifier.size(32.dp)
                            )
                        }

                        // An empty slot the same size as the cancel button, so SpaceEvenly places
                        // the larger pause button in the middle of the row.
                        Spacer(modifier = Modifier.size(56.dp))
                    }
                }
            }

            else -> {
                // Shown while loadAndStartSession or startCustomFocus has not yet produced a
                // session, or when sessionId matched neither start branch.
                CircularProgressIndicator(color = orangePrimary)
            }
        }
    }
}

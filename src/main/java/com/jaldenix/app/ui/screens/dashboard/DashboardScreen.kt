/*
 * Home screen built from DashboardViewModel's state. It shows the current or next session with a
 * start button, streak and today's-completion cards, a daily progress bar, a streak-freeze row and
 * today's session list. While uiState.isLoading it shows only a spinner and returns early. The
 * freeze dialog is composed before that check, so it can also appear over the spinner. The freeze
 * purchase is a three-step dialog driven by uiState.freezeStep: a phone number, then a
 * confirmation code after a transfer to SubscriptionRepository.RECIPIENT_NUMBER, then a status
 * message. Every field change and step goes through a view-model call. Times are formatted by
 * TimeFormatter with the current locale's language.
 */
package com.jaldenix.app.ui.screens.dashboard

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.firebase.auth.FirebaseAuth
import com.jaldenix.app.R
import com.jaldenix.app.data.database.entity.StudySession
import com.jaldenix.app.data.repository.SubscriptionRepository
import com.jaldenix.app.ui.components.GlowingCard
import com.jaldenix.app.ui.components.ProgressBar
import com.jaldenix.app.ui.components.StatCard
import com.jaldenix.app.ui.theme.darkBackground
import com.jaldenix.app.ui.theme.darkCard
import com.jaldenix.app.ui.theme.darkSurface
import com.jaldenix.app.ui.theme.errorRed
import com.jaldenix.app.ui.theme.infoBlue
import com.jaldenix.app.ui.theme.orangePrimary
import com.jaldenix.app.ui.theme.successGreen
import com.jaldenix.app.ui.theme.textPrimary
import com.jaldenix.app.ui.theme.textSecondary
import com.jaldenix.app.ui.theme.textTertiary
import com.jaldenix.app.util.LocaleHelper
import com.jaldenix.app.util.TimeFormatter
import com.jaldenix.app.viewmodel.DashboardUiState
import com.jaldenix.app.viewmodel.DashboardViewModel
import java.util.Calendar

/**
 * Eight motivation strings. The state's index is taken modulo 8, so index 10 gives 10 % 8 = 2,
 * which is motivation_3.
 */
private val motivations = listOf(
    R.string.motivation_1, R.string.motivation_2, R.string.motivation_3, R.string.motivation_4,
    R.string.motivation_5, R.string.motivation_6, R.string.motivation_7, R.string.motivation_8
)

/**
 * onStartSession receives the chosen session's id; navigating to the focus screen is the caller's
 * job.
 */
@Composable
fun DashboardScreen(
    onStartSession: (Long) -> Unit,
    viewModel: DashboardViewModel = viewModel()
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The chosen language, or the system's when none was chosen, picks the AM/PM text.
    val language = LocaleHelper.getCurrentLocale(context).language
    val isAr = LocaleHelper.isArabic(context)

    // Composed ahead of the loading check, so the dialog stays open even while the dashboard
    // reloads.
    if (uiState.showFreezeDialog) {
        FreezeDialog(uiState = uiState, viewModel = viewModel, isAr = isAr)
    }

    // The early return skips the whole dashboard Column until loading ends.
    if (uiState.isLoading) {
        Box(modifier = Modifier.fillMaxSize().background(darkBackground), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = orangePrimary)
        }
        return
    }

    // The Column scrolls vertically, and the 80 dp spacer at its end leaves room below the last
    // row.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(darkBackground)
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
    ) {
        Text(
            text = stringResource(R.string.dashboard_title),
            style = MaterialTheme.typography.displaySmall,
            color = textPrimary,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = stringResource(motivations[uiState.motivationIndex % motivations.size]),
            style = MaterialTheme.typography.bodyLarge,
            color = textSecondary
        )

        Spacer(modifier = Modifier.height(20.dp))

        // The current or next study session with its start button.
        GlowingCard {
            val session = uiState.currentSession
            // The clock is read only when this card recomposes. No timer ticks here, so the label
            // switches between "next" and "current" only when something else triggers
            // recomposition.
            val now = Calendar.getInstance()
            // Minutes since midnight, so 14:30 gives 14 × 60 + 30 = 870.
            val nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
            // Running means start ≤ now < start + duration. A 14:00 session of 45 minutes covers
            // 840..884, so at 14:45 (885) the label returns to "next up". A session past midnight
            // counts as running only until 23:59.
            val isRunningNow = session != null &&
                nowMinutes >= session.startHour * 60 + session.startMinute &&
                nowMinutes < session.startHour * 60 + session.startMinute + session.durationMinutes
            Text(
                text = stringResource(if (isRunningNow) R.string.dashboard_current_session else R.string.dashboard_next_up),
                style = MaterialTheme.typography.titleMedium,
                color = orangePrimary,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            if (session != null) {
                Text(
                    text = session.subjectName,
                    style = MaterialTheme.typography.headlineSmall,
                    color = textPrimary,
                    fontWeight = FontWeight.Bold
                )
                // Start time in the locale's format, followed by the length in minutes with an "m"
                // suffix.
                Text(
                    text = "${TimeFormatter.formatSessionTime(session.startHour, session.startMinute, language)} • ${session.durationMinutes}m",
                    style = MaterialTheme.typography.bodyMedium,
                    color = textSecondary
                )
                Spacer(modifier = Modifier.height(12.dp))
                // The button uses the shown session's id, so it starts whichever session is
                // displayed, whether current or next.
                Button(
                    onClick = { onStartSession(session.id) },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
                ) { Text(stringResource(R.string.dashboard_start_session)) }
            } else {
                Text(
                    text = stringResource(R.string.dashboard_no_session),
                    style = MaterialTheme.typography.bodyLarge,
                    color = textSecondary
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A null streakData shows 0 for both the current and the longest streak.
            StatCard(
                title = stringResource(R.string.dashboard_streak),
                value = "${uiState.streakData?.currentStreak ?: 0}",
                emoji = "🔥",
                subtitle = "${stringResource(R.string.stats_longest_streak)}: ${uiState.streakData?.longestStreak ?: 0}",
                modifier = Modifier.weight(1f)
            )
            // Shows completed over total for today, for example "2/5".
            StatCard(
                title = stringResource(R.string.dashboard_completed),
                value = "${uiState.completedSessionsToday}/${uiState.totalSessionsToday}",
                emoji = "✅",
                modifier = Modifier.weight(1f)
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        GlowingCard {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.dashboard_daily_progress),
                    style = MaterialTheme.typography.titleMedium,
                    color = textPrimary,
                    fontWeight = FontWeight.Bold
                )
                // The percentage is truncated by toInt, so 0.666 shows 66%. Only the bar below
                // clamps the value; this text does not.
                Text(
                    text = "${(uiState.dailyProgress * 100).toInt()}%",
                    style = MaterialTheme.typography.titleMedium,
                    color = orangePrimary
                )
            }
            Spacer(modifier = Modifier.height(12.dp))
            ProgressBar(progress = uiState.dailyProgress)
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Streak freezes held, and the purchase of one more.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = darkCard)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "❄️ ${if (isAr) "تجميد السلسلة" else "Streak freezes"}: ${uiState.streakData?.availableFreezes ?: 0}",
                    style = MaterialTheme.typography.bodyLarge,
                    color = infoBlue,
                    modifier = Modifier.weight(1f)
                )
                // Only opens the dialog; the steps and the payment run in the view model.
                TextButton(onClick = { viewModel.openFreezeDialog() }) {
                    Text(if (isAr) "شراء تجميد" else "Buy a freeze", color = orangePrimary)
                }
            }
        }

        // The whole section, heading included, is left out when today has no sessions.
        if (uiState.sessions.isNotEmpty()) {
            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = stringResource(R.string.dashboard_today_schedule),
                style = MaterialTheme.typography.titleLarge,
                color = textPrimary,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(12.dp))
            uiState.sessions.forEach { session ->
                TodaySessionRow(session = session, language = language)
            }
        }

        Spacer(modifier = Modifier.height(80.dp))
    }
}

@Composable
private fun TodaySessionRow(session: StudySession, language: String) {
    // Only the exact type "study" counts as study. Any other type is shown with the break label
    // and the blue time.
    val isStudy = session.sessionType == "study"
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = darkCard)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = TimeFormatter.formatSessionTime(session.startHour, session.startMinute, language),
                style = MaterialTheme.typography.titleSmall,
                color = if (isStudy) orangePrimary else infoBlue,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.width(16.dp))
            // Completed sessions keep their row but dim the title to the tertiary color and add a
            // check mark.
            Text(
                text = if (isStudy) session.subjectName else stringResource(R.string.dashboard_break_time),
                style = MaterialTheme.typography.bodyLarge,
                color = if (session.isCompleted) textTertiary else textPrimary,
                modifier = Modifier.weight(1f)
            )
            Text(
                text = "${session.durationMinutes}m",
                style = MaterialTheme.typography.bodySmall,
                color = textTertiary
            )
            if (session.isCompleted) {
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = "✅", fontSize = 18.sp)
            }
        }
    }
}

@Composable
private fun FreezeDialog(uiState: DashboardUiState, viewModel: DashboardViewModel, isAr: Boolean) {
    // One color set shared by the phone field and the code field.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = textPrimary,
        unfocusedTextColor = textPrimary,
        focusedBorderColor = orangePrimary
    )
    // A tap outside or Back calls closeFreezeDialog at every step, including while a request is
    // being sent.
    AlertDialog(
        onDismissRequest = { viewModel.closeFreezeDialog() },
        title = { Text(if (isAr) "❄️ تجميد السلسلة" else "❄️ Streak freeze") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Steps 1 and 2 collect input, and any other step value shows the payment result.
                when (uiState.freezeStep) {
                    1 -> {
                        Text(
                            if (isAr) "التجميد يحفظ سلسلتك لو فاتك يوم مذاكرة. السعر 10 جنيه عبر فودافون كاش."
                            else "A freeze keeps your streak when you miss a study day. It costs 10 EGP by Vodafone Cash."
                        )
                        // The phone keyboard only shapes input; the value goes to the view model
                        // unchanged.
                        OutlinedTextField(
                            value = uiState.freezePhoneNumber,
                            onValueChange = { viewModel.setFreezePhoneNumber(it) },
                            label = { Text(if (isAr) "رقم فودافون كاش" else "Vodafone Cash number") },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                            colors = fieldColors
                        )
                    }
                    2 -> {
                        Text(
                            if (isAr) "حوّل 10 جنيه إلى الرقم التالي ثم أدخل كود التأكيد من رسالة التحويل:"
                            else "Send 10 EGP to this number, then enter the confirmation code from the transfer message:"
                        )
                        // The transfer target comes from the repository's constant, so this dialog
                        // shows the same number that SubscriptionRepository defines.
                        Text(SubscriptionRepository.RECIPIENT_NUMBER, color = orangePrimary, fontWeight = FontWeight.Bold)
                        OutlinedTextField(
                            value = uiState.freezeConfirmationCode,
                            onValueChange = { viewModel.setFreezeConfirmationCode(it) },
                            label = { Text(if (isAr) "كود التأكيد" else "Confirmation code") },
                            singleLine = true,
                            colors = fieldColors
                        )
                        // The spinner shows while submitFreezePayment is in progress, and the same
                        // flag disables the send button.
                        if (uiState.isFreezeLoading) {
                            CircularProgressIndicator(color = orangePrimary)
                        }
                    }
                    else -> when (uiState.freezePaymentStatus) {
                        "approved" -> Text(
                            if (isAr) "✅ تم تأكيد الدفع وأُضيف تجميد إلى سلسلتك." else "✅ Payment confirmed: a freeze was added to your streak.",
                            color = successGreen
                        )
                        "rejected" -> {}
                        else -> Text(
                            if (isAr) "⏳ طلبك قيد المراجعة. يُضاف التجميد بعد تأكيد الدفع."
                            else "⏳ Your request is being reviewed. The freeze is added once the payment is confirmed."
                        )
                    }
                }
                // Shown at every step. For a "rejected" status, step 3 has no text of its own, so
                // this line is the only text shown, if an error was set.
                uiState.freezeError?.let { Text(it, color = errorRed) }
            }
        },
        confirmButton = {
            when (uiState.freezeStep) {
                // Moves to step 2; any check of the phone number happens in goToFreezeStep2.
                1 -> TextButton(onClick = { viewModel.goToFreezeStep2() }) {
                    Text(stringResource(R.string.onboarding_next), color = orangePrimary)
                }
                // Sends the signed-in user's uid, or an empty string when no user is signed in.
                // The button is disabled while loading, so it cannot resend during a request.
                2 -> TextButton(
                    onClick = { viewModel.submitFreezePayment(FirebaseAuth.getInstance().currentUser?.uid ?: "") },
                    enabled = !uiState.isFreezeLoading
                ) {
                    Text(if (isAr) "إرسال الطلب" else "Send request", color = orangePrimary)
                }
                else -> TextButton(onClick = { viewModel.closeFreezeDialog() }) {
                    // On the result step the only button closes the dialog.
                    Text(stringResource(R.string.ok), color = orangePrimary)
                }
            }
        },
        dismissButton = {
            if (uiState.freezeStep < 3) {
                // Cancel appears only for step values below 3, so the result step offers OK alone.
                TextButton(onClick = { viewModel.closeFreezeDialog() }) {
                    Text(stringResource(R.string.cancel), color = textSecondary)
                }
            }
        },
        containerColor = darkSurface,
        titleContentColor = textPrimary,
        textContentColor = textSecondary
    )
}

/*
 * Drives a multi-step onboarding flow from OnboardingViewModel state. The screen collects uiState
 * and picks one step body by currentStep. Every chip, field and button writes back through a
 * ViewModel setter, so the composables keep no state of their own beyond scroll positions. The
 * bottom row calls nextStep until the last step and completeOnboarding there, and a LaunchedEffect
 * hands control to onOnboardingComplete once isComplete turns true. The usage-access flag is the
 * one value read from the system rather than from the user. ChipRow and HourPicker are the shared
 * inputs the steps build on.
 */
package com.jaldenix.app.ui.screens.onboarding

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jaldenix.app.R
import com.jaldenix.app.ui.components.GlowingCard
import com.jaldenix.app.ui.components.ProgressBar
import com.jaldenix.app.ui.theme.darkBackground
import com.jaldenix.app.ui.theme.errorRed
import com.jaldenix.app.ui.theme.orangePrimary
import com.jaldenix.app.ui.theme.successGreen
import com.jaldenix.app.ui.theme.textPrimary
import com.jaldenix.app.ui.theme.textSecondary
import com.jaldenix.app.ui.theme.textTertiary
import com.jaldenix.app.util.LocaleHelper
import com.jaldenix.app.viewmodel.OnboardingUiState
import com.jaldenix.app.viewmodel.OnboardingViewModel

@Composable
fun OnboardingScreen(
    onOnboardingComplete: () -> Unit,
    viewModel: OnboardingViewModel = viewModel()
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // screen only recomposes from state changes while it is visible.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Usage access is granted in the system settings, so it is checked again every time the app
    // comes back to the front (and once when the observer is added).
    DisposableEffect(lifecycleOwner) {
        // The observer is registered again whenever lifecycleOwner changes, since that is the
        // effect key; onDispose first removes the old observer, so a disposed screen stops writing
        // to the ViewModel.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.setUsagePermissionGranted(hasUsageAccess(context))
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Keyed on isComplete, so the callback fires when the flag flips to true, and also on entry if
    // it is already true; later recompositions while it stays true do not call it again.
    LaunchedEffect(uiState.isComplete) {
        if (uiState.isComplete) onOnboardingComplete()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(darkBackground)
            .padding(20.dp)
    ) {
        // Steps are 0-based, so the bar is full on the last step.
        ProgressBar(progress = (uiState.currentStep + 1).toFloat() / viewModel.totalSteps)
        Spacer(Modifier.height(4.dp))
        // Shows the same 1-based count as the bar: with totalSteps of 6, step 2 reads "3 / 6" and
        // fills 3/6 = 0.5 of the bar.
        Text(
            "${uiState.currentStep + 1} / ${viewModel.totalSteps}",
            color = textTertiary,
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier.height(16.dp))

        // weight(1f) gives the step body all the height left over by the header and the bottom
        // row. This keeps the error text and buttons at the bottom while a long step, such as a
        // long subject list, scrolls inside it.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Steps 0 to 4 map to fixed bodies; any other value, including every step from 5 up,
            // shows the permission step, whose button opens the system usage-access page.
            when (uiState.currentStep) {
                0 -> WelcomeStep()
                1 -> SchoolStep(uiState, viewModel)
                2 -> SubjectsStep(uiState, viewModel)
                3 -> SchoolHoursStep(uiState, viewModel)
                4 -> StudyTimeStep(uiState, viewModel)
                else -> PermissionStep(uiState) {
                    context.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
                }
            }
        }

        // completeOnboarding stores its error as a key; each key maps to a message here.
        uiState.error?.let { key ->
            Text(
                stringResource(
                    when (key) {
                        "stage_empty", "type_empty" -> R.string.error_empty_field
                        "no_subjects" -> R.string.error_no_subjects
                        else -> R.string.error_generic
                    }
                ),
                color = errorRed,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(vertical = 8.dp)
            )
        }

        // The row holds one or two buttons, both weighted 1f, so the primary button spans the full
        // width on step 0 and half of it once Back appears.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (uiState.currentStep > 0) {
                OutlinedButton(
                    onClick = { viewModel.previousStep() },
                    modifier = Modifier.weight(1f).height(52.dp),
                    shape = RoundedCornerShape(16.dp)
                ) { Text(stringResource(R.string.onboarding_back), color = textPrimary) }
            }
            // Below the last index the button only advances; on the last step it calls
            // completeOnboarding instead. While isLoading is true the button is disabled and shows
            // a spinner, so a second completeOnboarding cannot start during the first.
            Button(
                onClick = {
                    if (uiState.currentStep < viewModel.totalSteps - 1) viewModel.nextStep()
                    else viewModel.completeOnboarding()
                },
                enabled = !uiState.isLoading,
                modifier = Modifier.weight(1f).height(52.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
            ) {
                if (uiState.isLoading) {
                    CircularProgressIndicator(color = textPrimary, modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                } else {
                    Text(
                        stringResource(
                            when (uiState.currentStep) {
                                // Branches are tried in order, so step 0 gets the start label
                                // before the totalSteps - 1 branch is tested. With totalSteps of
                                // 6, step 5 gets finish and steps 1 to 4 get next.
                                0 -> R.string.onboarding_start
                                viewModel.totalSteps - 1 -> R.string.onboarding_finish
                                else -> R.string.onboarding_next
                            }
                        ),
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

/**
 * Declared on ColumnScope so the emoji can centre itself with Modifier.align; the text lines
 * instead fill the width and centre their text, which also centres wrapped lines.
 */
@Composable
private fun ColumnScope.WelcomeStep() {
    Spacer(Modifier.height(40.dp))
    Text("🎓", fontSize = 72.sp, modifier = Modifier.align(Alignment.CenterHorizontally))
    Text(
        stringResource(R.string.onboarding_welcome_title),
        style = MaterialTheme.typography.displaySmall,
        color = orangePrimary,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth()
    )
    Text(
        stringResource(R.string.onboarding_welcome_subtitle),
        style = MaterialTheme.typography.bodyLarge,
        color = textSecondary,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth()
    )
    Text(
        stringResource(R.string.onboarding_subtitle),
        style = MaterialTheme.typography.bodyMedium,
        color = textTertiary,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
private fun SchoolStep(uiState: OnboardingUiState, viewModel: OnboardingViewModel) {
    // isAr only picks the label language; the keys sent to the ViewModel are the same in both
    // languages, so switching language does not change a saved stage or type.
    val isAr = LocaleHelper.isArabic(LocalContext.current)
    StepTitle(stringResource(R.string.onboarding_grade_title))
    Text(stringResource(R.string.onboarding_grade_hint), color = textSecondary, style = MaterialTheme.typography.bodyMedium)
    // The keys are the ones the ViewModel's built-in subject lists switch on.
    val stageLabels = if (isAr) {
        mapOf("primary" to "ابتدائي", "preparatory" to "إعدادي", "secondary" to "ثانوي", "university" to "جامعي")
    } else {
        mapOf("primary" to "Primary", "preparatory" to "Preparatory", "secondary" to "Secondary", "university" to "University")
    }
    // Chips follow the key order of viewModel.educationStages, and a key with no entry in
    // stageLabels shows the raw key as its label. A chip is selected when its key equals
    // uiState.educationStage.
    ChipRow(viewModel.educationStages.keys.map { it to (stageLabels[it] ?: it) }, uiState.educationStage) {
        viewModel.setEducationStage(it)
    }

    // The stored value is "general" or "azhar", never the shown label, because ChipRow passes back
    // the value half of each pair.
    val typeLabels = if (isAr) listOf("general" to "عام", "azhar" to "أزهري")
    else listOf("general" to "General", "azhar" to "Azhar")
    ChipRow(typeLabels, uiState.schoolType) { viewModel.setSchoolType(it) }

    if (uiState.educationStage == "university") {
        Text(stringResource(R.string.onboarding_university_note), color = textSecondary, style = MaterialTheme.typography.bodyMedium)
    }

    // The grade years run from 1 to the number of years of the chosen stage.
    val years = viewModel.educationStages[uiState.educationStage] ?: 0
    // A stage missing from the map, or one with no years, yields 0 and hides the year chips. A
    // stage mapped to 3 shows chips 1, 2 and 3, and gradeYear highlights one only if it lies in
    // that range.
    if (years > 0) {
        ChipRow((1..years).map { it to "$it" }, uiState.gradeYear) { viewModel.setGradeYear(it) }
    }
}

@Composable
private fun SubjectsStep(uiState: OnboardingUiState, viewModel: OnboardingViewModel) {
    StepTitle(stringResource(R.string.onboarding_subjects_title))

    // While subjects load, the spinner takes the place of both buttons, so neither a second load
    // nor an add can start; the subject cards below still render.
    if (uiState.isLoadingSubjects) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(color = orangePrimary, modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(12.dp))
            Text(stringResource(R.string.onboarding_ai_loading), color = textSecondary)
        }
    } else {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                onClick = { viewModel.loadSubjectsFromAi() },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
            ) { Text(stringResource(R.string.onboarding_ai_load)) }
            OutlinedButton(
                onClick = { viewModel.addSubject() },
                shape = RoundedCornerShape(12.dp)
            ) { Text(stringResource(R.string.onboarding_add_subject), color = textPrimary) }
        }
    }

    // Each card addresses its subject by list index, and name edits, removal and difficulty all
    // reach the ViewModel with that index. After a removal, the later subjects move down one index
    // and their cards recompose at the new positions.
    uiState.subjects.forEachIndexed { index, subject ->
        GlowingCard(modifier = Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = subject.name,
                    onValueChange = { viewModel.updateSubjectName(index, it) },
                    label = { Text(stringResource(R.string.onboarding_subjects_hint)) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = textPrimary, unfocusedTextColor = textPrimary
                    ),
                    modifier = Modifier.weight(1f)
                )
                TextButton(onClick = { viewModel.removeSubject(index) }) {
                    Text(stringResource(R.string.onboarding_remove), color = errorRed)
                }
            }
            Text(stringResource(R.string.onboarding_difficulty), color = textSecondary, style = MaterialTheme.typography.bodySmall)
            // Difficulty chips run from 1 to 5; a stored difficulty outside that range leaves no
            // chip selected.
            ChipRow((1..5).map { it to "$it" }, subject.difficulty) { viewModel.updateSubjectDifficulty(index, it) }
        }
    }
}

@Composable
private fun SchoolHoursStep(uiState: OnboardingUiState, viewModel: OnboardingViewModel) {
    StepTitle(stringResource(R.string.onboarding_school_hours_title))
    Text(stringResource(R.string.onboarding_school_hours), color = textSecondary, style = MaterialTheme.typography.bodyMedium)
    // Hours wrap around midnight, staying within 0..23.
    HourPicker(stringResource(R.string.onboarding_school_start), uiState.schoolStartHour) {
        // Each picker sends both hours and takes the other one unchanged from uiState, so
        // setSchoolHours always receives a full start and end pair.
        viewModel.setSchoolHours(it, uiState.schoolEndHour)
    }
    HourPicker(stringResource(R.string.onboarding_school_end), uiState.schoolEndHour) {
        viewModel.setSchoolHours(uiState.schoolStartHour, it)
    }
    // Both hours print as two digits: a start of 7 and an end of 14 show as "07:00" and "14:00"
    // between the localized from and to words.
    Text(
        "${stringResource(R.string.onboarding_from)} %02d:00 ${stringResource(R.string.onboarding_to)} %02d:00"
            .format(uiState.schoolStartHour, uiState.schoolEndHour),
        color = orangePrimary,
        style = MaterialTheme.typography.bodyLarge
    )
}

@Composable
private fun StudyTimeStep(uiState: OnboardingUiState, viewModel: OnboardingViewModel) {
    StepTitle(stringResource(R.string.onboarding_study_time_title))
    Text(stringResource(R.string.onboarding_study_pref), color = textSecondary, style = MaterialTheme.typography.bodyMedium)
    // The stored study time is the "morning" or "evening" key, while the label comes from
    // resources in the current language.
    ChipRow(
        listOf(
            "morning" to stringResource(R.string.onboarding_morning),
            "evening" to stringResource(R.string.onboarding_evening)
        ),
        uiState.preferredStudyTime
    ) { viewModel.setStudyTime(it) }

    StepTitle(stringResource(R.string.onboarding_session_title))
    // Session length is stored in minutes as 25, 45 or 60; the settings screen offers the same
    // three values.
    ChipRow(
        listOf(
            25 to stringResource(R.string.onboarding_25min),
            45 to stringResource(R.string.onboarding_45min),
            60 to stringResource(R.string.onboarding_60min)
        ),
        uiState.preferredSessionMinutes
    ) { viewModel.setSessionDuration(it) }
}

@Composable
private fun PermissionStep(uiState: OnboardingUiState, onOpenSettings: () -> Unit) {
    StepTitle(stringResource(R.string.onboarding_permissions_title))
    Text(stringResource(R.string.onboarding_permissions_desc), color = textSecondary, style = MaterialTheme.typography.bodyMedium)
    // isUsagePermissionGranted only changes through the resume check in OnboardingScreen, so the
    // button turns into the success text on the first resume after the user grants access.
    if (uiState.isUsagePermissionGranted) {
        Text(stringResource(R.string.onboarding_permissions_success), color = successGreen, fontWeight = FontWeight.Bold)
    } else {
        Button(
            onClick = onOpenSettings,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
        ) { Text(stringResource(R.string.onboarding_permissions_btn)) }
    }
}

@Composable
private fun StepTitle(text: String) {
    Text(text, style = MaterialTheme.typography.headlineSmall, color = textPrimary, fontWeight = FontWeight.Bold)
}

/**
 * Generic over the stored value type. Each option pairs a value with its label, the chip whose
 * value == selected is highlighted, and onSelect receives the value, not the label. Tapping the
 * selected chip calls onSelect again with the same value. horizontalScroll keeps long rows, such
 * as many grade years, on one line.
 */
@Composable
private fun <T> ChipRow(options: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) {
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        options.forEach { (value, label) ->
            FilterChip(
                selected = value == selected,
                onClick = { onSelect(value) },
                label = { Text(label) },
                shape = RoundedCornerShape(12.dp),
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = orangePrimary,
                    selectedLabelColor = darkBackground
                )
            )
        }
    }
}

@Composable
private fun HourPicker(label: String, hour: Int, onChange: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = textSecondary, modifier = Modifier.weight(1f))
        // Adds 23 instead of subtracting 1 because Kotlin's % keeps the sign of the dividend. For
        // hour 0, (0 + 23) % 24 is 23, while (0 - 1) % 24 would be -1; hour 5 gives 28 % 24 = 4.
        TextButton(onClick = { onChange((hour + 23) % 24) }) { Text("−", color = orangePrimary, fontSize = 20.sp) }
        Text("%02d:00".format(hour), color = textPrimary, style = MaterialTheme.typography.titleLarge)
        // Hour 23 gives 24 % 24 = 0, so stepping up past the last hour returns to midnight.
        TextButton(onClick = { onChange((hour + 1) % 24) }) { Text("+", color = orangePrimary, fontSize = 20.sp) }
    }
}

/**
 * Reads the GET_USAGE_STATS app op for this app's own uid and package. Only MODE_ALLOWED counts as
 * granted, so any other mode the system reports, including the default mode, returns false.
 */
private fun hasUsageAccess(context: Context): Boolean {
    val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    // unsafeCheckOpNoThrow exists from Android Q on and replaces the deprecated checkOpNoThrow,
    // which older releases still use; both return the op's mode without throwing.
    val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
    } else {
        @Suppress("DEPRECATION")
        appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
    }
    return mode == AppOpsManager.MODE_ALLOWED
}

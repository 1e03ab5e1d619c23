/*
 * Renders the settings screen from SettingsViewModel state, with each toggle, chip and dialog
 * button forwarding to a ViewModel method. Two state flags drive side effects: showResetDialog
 * opens the confirmation dialog, and isRestarting recreates the activity after a language change.
 * The custom focus length is the one setting handled here rather than in the ViewModel. It lives
 * in local text state and is written straight to SharedPreferences before onStartCustomFocus
 * navigates away. Sign-out also calls back to the host through onSignedOut.
 */
package com.jaldenix.app.ui.screens.settings

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jaldenix.app.BuildConfig
import com.jaldenix.app.R
import com.jaldenix.app.ui.components.GlowingCard
import com.jaldenix.app.ui.theme.darkBackground
import com.jaldenix.app.ui.theme.darkSurface
import com.jaldenix.app.ui.theme.errorRed
import com.jaldenix.app.ui.theme.orangePrimary
import com.jaldenix.app.ui.theme.textPrimary
import com.jaldenix.app.ui.theme.textSecondary
import com.jaldenix.app.ui.theme.textTertiary
import com.jaldenix.app.ui.theme.warningYellow
import com.jaldenix.app.util.LocaleHelper
import com.jaldenix.app.viewmodel.SettingsViewModel

@Composable
fun SettingsScreen(
    onStartCustomFocus: () -> Unit,
    onSignedOut: () -> Unit = {},
    viewModel: SettingsViewModel = viewModel()
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val isAr = LocaleHelper.isArabic(context)
    // FocusScreen reads the custom length from the same file and key, with 25 as its default.
    val prefs = remember { context.getSharedPreferences("jaldenix_prefs", Context.MODE_PRIVATE) }
    // Held as text so the field can be empty or half-typed. It is read from prefs only when this
    // composable enters composition, and remember keeps the typed value across recompositions.
    var customMinutes by remember { mutableStateOf(prefs.getInt("custom_focus_minutes", 25).toString()) }

    // The new language only takes effect in a new activity, whose attachBaseContext applies it.
    LaunchedEffect(uiState.isRestarting) {
        // Because of the as? cast, a context that is not an Activity instance, such as a
        // ContextWrapper around one, does nothing here.
        if (uiState.isRestarting) (context as? Activity)?.let { LocaleHelper.restartActivity(it) }
    }

    // The dialog exists only while showResetDialog is true. An outside tap or back goes through
    // the same dismissResetDialog as the No button, and Yes hands off to resetAllData.
    if (uiState.showResetDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissResetDialog() },
            confirmButton = {
                TextButton(onClick = { viewModel.resetAllData() }) {
                    Text(stringResource(R.string.settings_reset_yes), color = errorRed)
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.dismissResetDialog() }) {
                    Text(stringResource(R.string.settings_reset_no), color = orangePrimary)
                }
            },
            title = { Text(stringResource(R.string.settings_reset_data), color = textPrimary) },
            text = { Text(stringResource(R.string.settings_reset_confirm), color = textSecondary) },
            containerColor = darkSurface
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(darkBackground)
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            stringResource(R.string.settings_title),
            style = MaterialTheme.typography.displaySmall,
            color = textPrimary,
            fontWeight = FontWeight.Bold
        )

        // Account
        GlowingCard(modifier = Modifier.fillMaxWidth()) {
            // userEmail is shown only when isSignedIn is true; otherwise a fixed Arabic or English
            // label is picked by isAr instead of a string resource.
            Text(
                if (uiState.isSignedIn) uiState.userEmail
                else if (isAr) "غير مسجّل الدخول" else "Not signed in",
                color = textPrimary,
                style = MaterialTheme.typography.titleMedium
            )
            if (uiState.isSignedIn) {
                Spacer(Modifier.height(8.dp))
                // onSignedOut runs right after signOut returns, in the same click, so the host can
                // navigate away from settings.
                OutlinedButton(
                    onClick = {
                        viewModel.signOut()
                        onSignedOut()
                    },
                    shape = RoundedCornerShape(12.dp)
                ) { Text(if (isAr) "تسجيل الخروج" else "Sign out", color = errorRed) }
            }
        }

        GlowingCard(modifier = Modifier.fillMaxWidth()) {
            SectionTitle(stringResource(R.string.settings_language))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Tapping the language already in use is ignored, so it does not call setLanguage
                // or trigger the restart that follows it.
                OptionChip(stringResource(R.string.settings_arabic), uiState.currentLanguage == "ar") {
                    if (uiState.currentLanguage != "ar") viewModel.setLanguage("ar")
                }
                OptionChip(stringResource(R.string.settings_english), uiState.currentLanguage == "en") {
                    if (uiState.currentLanguage != "en") viewModel.setLanguage("en")
                }
            }
        }

        GlowingCard(modifier = Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    SectionTitle(stringResource(R.string.settings_notifications))
                    Text(
                        stringResource(
                            if (uiState.notificationsEnabled) R.string.settings_notifications_enabled
                            else R.string.settings_notifications_disabled
                        ),
                        color = textSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // The new checked value is ignored: toggleNotifications flips the ViewModel's own
                // flag, and the switch follows once uiState changes.
                Switch(
                    checked = uiState.notificationsEnabled,
                    onCheckedChange = { viewModel.toggleNotifications() },
                    colors = SwitchDefaults.colors(checkedTrackColor = orangePrimary)
                )
            }
        }

        GlowingCard(modifier = Modifier.fillMaxWidth()) {
            SectionTitle(stringResource(R.string.settings_session_duration))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Reuses the onboarding labels for the same 25, 45 and 60 minute lengths. A chip
                // is selected when its minutes equal sessionDuration, so any other stored value
                // leaves none selected.
                listOf(
                    25 to R.string.onboarding_25min,
                    45 to R.string.onboarding_45min,
                    60 to R.string.onboarding_60min
                ).forEach { (minutes, label) ->
                    OptionChip(stringResource(label), uiState.sessionDuration == minutes) {
                        viewModel.setSessionDuration(minutes)
                    }
                }
            }
        }

        // Custom focus: the length is saved first, then the focus screen starts with id -1 and
        // reads it back.
        GlowingCard(modifier = Modifier.fillMaxWidth()) {
            SectionTitle(stringResource(R.string.settings_custom_focus_title))
            Text(stringResource(R.string.settings_custom_focus_desc), color = textSecondary, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(8.dp))
            // toIntOrNull gives null for an empty field and for digit strings too large for Int,
            // such as "99999999999". Those cases and 0 mark the field as an error, and the start
            // button then does nothing.
            val minutes = customMinutes.toIntOrNull()
            OutlinedTextField(
                value = customMinutes,
                onValueChange = { customMinutes = it.filter(Char::isDigit) },
                label = { Text(stringResource(R.string.settings_custom_focus_label)) },
                placeholder = { Text(stringResource(R.string.settings_custom_focus_hint)) },
                isError = minutes == null || minutes <= 0,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = textPrimary, unfocusedTextColor = textPrimary
                ),
                modifier = Modifier.fillMaxWidth()
            )
            Text(stringResource(R.string.settings_custom_focus_warning), color = warningYellow, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(8.dp))
            Button(
                onClick = {
                    if (minutes != null && minutes > 0) {
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background, so the focus screen opened on the next line already sees
                        // the new value.
                        prefs.edit().putInt("custom_focus_minutes", minutes).apply()
                        onStartCustomFocus()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
            ) { Text(stringResource(R.string.settings_custom_focus_start)) }
        }

        // Only opens the confirmation dialog; nothing is reset until its confirm button is
        // pressed.
        Button(
            onClick = { viewModel.showResetDialog() },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = errorRed)
        ) { Text(stringResource(R.string.settings_reset_data)) }

        GlowingCard(modifier = Modifier.fillMaxWidth()) {
            SectionTitle(stringResource(R.string.about_title))
            Text(stringResource(R.string.about_app_desc), color = textSecondary, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(8.dp))
            Text("${stringResource(R.string.about_developer)}: ${stringResource(R.string.about_dev_name)}", color = textPrimary)
            Text("${stringResource(R.string.about_team)}: ${stringResource(R.string.about_team_name)}", color = textPrimary)
            Spacer(Modifier.height(8.dp))
            // The version comes from the build's VERSION_NAME.
            Text(
                "${stringResource(R.string.settings_version)} ${BuildConfig.VERSION_NAME}",
                color = textTertiary,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, color = textPrimary, fontWeight = FontWeight.Bold)
}

/**
 * Boolean counterpart of the onboarding ChipRow: the caller decides the selection and the action,
 * and the selected colours match those of ChipRow.
 */
@Composable
private fun OptionChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        shape = RoundedCornerShape(12.dp),
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = orangePrimary,
            selectedLabelColor = darkBackground
        )
    )
}

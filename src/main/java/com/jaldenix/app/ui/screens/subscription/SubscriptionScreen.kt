/*
 * Renders the Plus purchase flow from SubscriptionViewModel's state and sends every user action
 * back to that view model, which owns all state changes. The screen checks isSubscribed first.
 * Only when that is false does it show the flow that follows the step value. Step 1 takes the
 * paying phone number. Step 2 shows the price and recipient and takes the confirmation code. Any
 * other step shows either a rejected payment with a retry or a pending-review notice. Most texts
 * are chosen inline between Arabic and English from the context locale, and a few come from string
 * resources.
 */
package com.jaldenix.app.ui.screens.subscription

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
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
import com.jaldenix.app.data.repository.SubscriptionRepository
import com.jaldenix.app.ui.components.GlowingCard
import com.jaldenix.app.ui.theme.darkBackground
import com.jaldenix.app.ui.theme.errorRed
import com.jaldenix.app.ui.theme.orangePrimary
import com.jaldenix.app.ui.theme.royalGold
import com.jaldenix.app.ui.theme.successGreen
import com.jaldenix.app.ui.theme.textPrimary
import com.jaldenix.app.ui.theme.textSecondary
import com.jaldenix.app.util.LocaleHelper
import com.jaldenix.app.viewmodel.SubscriptionViewModel

/**
 * The view model defaults to the one scoped to the current owner, and callers can pass their own.
 * onBack is wired only to the top arrow.
 */
@Composable
fun SubscriptionScreen(
    onBack: () -> Unit,
    viewModel: SubscriptionViewModel = viewModel()
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, and each
    // new state recomposes the screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // This is read once per composition and used for every inline Arabic or English choice below,
    // including the price lines.
    val isAr = LocaleHelper.isArabic(LocalContext.current)
    // The same constant feeds the card and the step 2 instruction, so the amount shown and the
    // amount asked for cannot differ.
    val price = SubscriptionRepository.SUBSCRIPTION_PRICE_EGP
    // Both text fields share these colours so they look the same. Only the text and the focused
    // border are set, and the rest keep the Material defaults.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = textPrimary,
        unfocusedTextColor = textPrimary,
        focusedBorderColor = orangePrimary
    )

    // background comes before verticalScroll so it fills the whole screen, and padding comes after
    // it so the 20dp inset scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(darkBackground)
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                // The auto-mirrored arrow points the right way in both directions.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.onboarding_back), tint = textPrimary)
            }
            // Only the app name comes from resources. The " Plus" suffix is the same in both
            // languages.
            Text(
                text = "${stringResource(R.string.app_name)} Plus",
                style = MaterialTheme.typography.headlineMedium,
                color = textPrimary,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        GlowingCard {
            Text("💎", fontSize = 40.sp)
            // With a price of, say, 50, the English line reads "50 EGP / 30 days".
            Text(
                text = if (isAr) "$price جنيه / 30 يوم" else "$price EGP / 30 days",
                style = MaterialTheme.typography.headlineSmall,
                color = royalGold,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = if (isAr) "✨ أسئلة غير محدودة لمساعد المذاكرة الذكي" else "✨ Unlimited questions to the AI study assistant",
                style = MaterialTheme.typography.bodyLarge,
                color = textPrimary
            )
        }

        Spacer(modifier = Modifier.height(24.dp))

        // This is checked before step, so once the view model reports a subscription, the active
        // notice replaces whatever step was showing, even a pending review.
        if (uiState.isSubscribed) {
            Text(
                text = if (isAr) "✅ اشتراك بلس مفعّل" else "✅ Plus is active",
                style = MaterialTheme.typography.titleLarge,
                color = successGreen,
                fontWeight = FontWeight.Bold
            )
        } else {
            // step is an Int set only by the view model. 1 and 2 are the input steps, and every
            // other value falls through to the status branch.
            when (uiState.step) {
                1 -> {
                    Text(
                        text = if (isAr) "أدخل رقم فودافون كاش الذي ستدفع منه:" else "Enter the Vodafone Cash number you will pay from:",
                        color = textSecondary
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // Each keystroke goes through setPhoneNumber and comes back via uiState, so
                    // the field shows only what the view model stores. KeyboardType.Phone changes
                    // only the soft keyboard, not what can be typed.
                    OutlinedTextField(
                        value = uiState.phoneNumber,
                        onValueChange = { viewModel.setPhoneNumber(it) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(if (isAr) "رقم فودافون كاش" else "Vodafone Cash number") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        colors = fieldColors
                    )
                    // This shows the view model's current error under the field. The screen stays
                    // on step 1 until the view model changes step.
                    ErrorText(uiState.error)
                    Spacer(modifier = Modifier.height(16.dp))
                    // Moving on is left entirely to goToStep2. This button has no enabled check,
                    // unlike the one on step 2.
                    Button(
                        onClick = { viewModel.goToStep2() },
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
                    ) { Text(stringResource(R.string.onboarding_next)) }
                }
                2 -> {
                    Text(
                        text = if (isAr) "حوّل $price جنيه بفودافون كاش إلى الرقم:" else "Send $price EGP by Vodafone Cash to:",
                        color = textSecondary
                    )
                    Text(
                        text = SubscriptionRepository.RECIPIENT_NUMBER,
                        style = MaterialTheme.typography.titleLarge,
                        color = orangePrimary,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = if (isAr) "ثم أدخل كود التأكيد من رسالة التحويل:" else "Then enter the confirmation code from the transfer message:",
                        color = textSecondary
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    OutlinedTextField(
                        value = uiState.confirmationCode,
                        onValueChange = { viewModel.setConfirmationCode(it) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(if (isAr) "كود التأكيد" else "Confirmation code") },
                        singleLine = true,
                        colors = fieldColors
                    )
                    ErrorText(uiState.error)
                    Spacer(modifier = Modifier.height(16.dp))
                    // The user id is read from FirebaseAuth at tap time, not at composition, so it
                    // reflects the current sign-in. Disabling the button while isLoading is true
                    // stops a second submit while the first is still running.
                    Button(
                        onClick = { viewModel.submitPayment(FirebaseAuth.getInstance().currentUser?.uid ?: "") },
                        enabled = !uiState.isLoading,
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
                    ) {
                        // The spinner takes the label's place inside the same 48dp button, so the
                        // layout keeps its size while loading.
                        if (uiState.isLoading) {
                            CircularProgressIndicator(color = textPrimary, modifier = Modifier.size(24.dp))
                        } else {
                            Text(if (isAr) "تأكيد الدفع" else "Confirm payment")
                        }
                    }
                }
                else -> {
                    // Only the exact string "rejected" shows the retry. Any other status shows the
                    // review notice.
                    if (uiState.paymentStatus == "rejected") {
                        ErrorText(uiState.error)
                        Spacer(modifier = Modifier.height(16.dp))
                        // The retry is left wholly to resetFlow, and the screen then shows
                        // whatever step it sets.
                        Button(
                            onClick = { viewModel.resetFlow() },
                            modifier = Modifier.fillMaxWidth().height(48.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
                        ) { Text(if (isAr) "حاول مرة أخرى" else "Try again") }
                    } else {
                        Text(
                            text = if (isAr) "⏳ طلبك قيد المراجعة. يُفعَّل بلس بعد تأكيد الدفع."
                            else "⏳ Your request is being reviewed. Plus is activated once the payment is confirmed.",
                            style = MaterialTheme.typography.bodyLarge,
                            color = textPrimary
                        )
                    }
                }
            }
        }
    }
}

/**
 * Nothing is emitted for null, so the spacer above the message is added only when there is an
 * error and no empty gap is left otherwise.
 */
@Composable
private fun ErrorText(error: String?) {
    if (error != null) {
        Spacer(modifier = Modifier.height(8.dp))
        Text(text = error, color = errorRed, style = MaterialTheme.typography.bodyMedium)
    }
}

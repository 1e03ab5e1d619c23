/*
 * Chat screen that renders AiChatViewModel's state and sends every user action back to it. State
 * flows one way: uiState is collected with the lifecycle, and typing, sending and refreshing are
 * view-model calls. The view model owns the messages, the question count, the subscription flag
 * and the loading and failure flags. The screen shows a remaining-questions line, a scrolling list
 * with loading and failure rows, and an upgrade card once a non-subscriber's count reaches zero.
 * It ends with an input row whose send button works only when nothing is loading and the input is
 * not blank. Fixed texts are picked in Arabic or English with LocaleHelper.isArabic.
 */
package com.jaldenix.app.ui.screens.aichat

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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jaldenix.app.R
import com.jaldenix.app.data.ai.ChatMessage
import com.jaldenix.app.ui.theme.darkBackground
import com.jaldenix.app.ui.theme.darkCard
import com.jaldenix.app.ui.theme.errorRed
import com.jaldenix.app.ui.theme.orangePrimary
import com.jaldenix.app.ui.theme.royalGold
import com.jaldenix.app.ui.theme.textPrimary
import com.jaldenix.app.ui.theme.textSecondary
import com.jaldenix.app.ui.theme.textTertiary
import com.jaldenix.app.util.LocaleHelper
import com.jaldenix.app.viewmodel.AiChatViewModel

/**
 * onUpgradeToPlus is called only by the upgrade card's button; where it leads is up to the caller.
 */
@Composable
fun AiChatScreen(
    onUpgradeToPlus: () -> Unit,
    viewModel: AiChatViewModel = viewModel()
) {
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest state.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val isAr = LocaleHelper.isArabic(LocalContext.current)
    val listState = rememberLazyListState()

    // Runs each time the screen enters composition, including the return from Subscription.
    LaunchedEffect(Unit) { viewModel.refresh() }

    // Keeps the newest message in view.
    LaunchedEffect(uiState.messages.size) {
        // Keyed on the message count, so this scrolls only when the list grows or shrinks, not on
        // each keystroke. The target index size - 1 is the last message item. The empty-list
        // placeholder is never scrolled to.
        if (uiState.messages.isNotEmpty()) listState.animateScrollToItem(uiState.messages.size - 1)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(darkBackground)
            .padding(20.dp)
    ) {
        Text(
            text = stringResource(R.string.nav_ai_chat),
            style = MaterialTheme.typography.displaySmall,
            color = textPrimary,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = when {
                uiState.isSubscribed -> if (isAr) "💎 بلس: أسئلة غير محدودة" else "💎 Plus: unlimited questions"
                // coerceAtLeast(0) makes a negative count display as 0.
                isAr -> "الأسئلة المجانية المتبقية: ${uiState.questionsLeft.coerceAtLeast(0)}"
                else -> "Free questions left: ${uiState.questionsLeft.coerceAtLeast(0)}"
            },
            style = MaterialTheme.typography.bodyMedium,
            color = if (uiState.isSubscribed) royalGold else textSecondary
        )

        Spacer(modifier = Modifier.height(12.dp))

        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The hint item appears only while there are no messages, so it disappears with the
            // first message.
            if (uiState.messages.isEmpty()) {
                item {
                    Text(
                        text = if (isAr) "اسأل أي سؤال عن مذاكرتك 🤖" else "Ask any question about your studies 🤖",
                        style = MaterialTheme.typography.bodyLarge,
                        color = textTertiary
                    )
                }
            }
            // Items are keyed by their position in the list, the LazyColumn default.
            items(uiState.messages) { message -> ChatMessageRow(message) }
            // The spinner and the failure text are appended after the last message, so they sit at
            // the bottom of the list.
            if (uiState.isLoading) {
                item { CircularProgressIndicator(color = orangePrimary, modifier = Modifier.size(24.dp)) }
            }
            if (uiState.replyFailed) {
                item { Text(stringResource(R.string.error_generic), color = errorRed) }
            }
        }

        // At the limit without Plus, questions stop and the upgrade is offered.
        if (!uiState.isSubscribed && uiState.questionsLeft <= 0) {
            // The condition uses <= 0, so a count that has gone negative also shows this card.
            Card(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = darkCard)
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = if (isAr) "استخدمت أسئلتك المجانية لهذا الشهر. اشترك في بلس لأسئلة غير محدودة."
                        else "You have used this month's free questions. Get Plus for unlimited questions.",
                        color = textSecondary
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Button(
                        onClick = onUpgradeToPlus,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
                    ) { Text(if (isAr) "💎 الترقية إلى بلس" else "💎 Upgrade to Plus") }
                }
            }
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            // Each keystroke goes to setInput, and the field reads its value back from uiState, so
            // the view model holds the only copy of the text.
            OutlinedTextField(
                value = uiState.input,
                onValueChange = { viewModel.setInput(it) },
                modifier = Modifier.weight(1f),
                placeholder = { Text(if (isAr) "اكتب سؤالك..." else "Type your question...") },
                shape = RoundedCornerShape(16.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = textPrimary,
                    unfocusedTextColor = textPrimary,
                    focusedBorderColor = orangePrimary
                )
            )
            // The same condition decides both the enabled state and the tint, so a disabled button
            // is drawn in the tertiary color.
            IconButton(
                onClick = { viewModel.sendMessage() },
                enabled = !uiState.isLoading && uiState.input.isNotBlank()
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.Send,
                    contentDescription = if (isAr) "إرسال" else "Send",
                    tint = if (!uiState.isLoading && uiState.input.isNotBlank()) orangePrimary else textTertiary
                )
            }
        }
    }
}

@Composable
private fun ChatMessageRow(message: ChatMessage) {
    // Any role other than "user" is drawn as an assistant bubble.
    val isUser = message.role == "user"
    // Start and end follow the layout direction, so in Arabic the user's messages sit on the left.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = if (isUser) Alignment.CenterEnd else Alignment.CenterStart
    ) {
        // Capping the width at 300 dp makes long messages wrap inside the bubble instead of
        // filling the row.
        Card(
            modifier = Modifier.widthIn(max = 300.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = if (isUser) orangePrimary else darkCard)
        ) {
            // User text is drawn in the background color on the orange bubble, and assistant text
            // in the primary text color on the card color.
            Text(
                text = message.content,
                modifier = Modifier.padding(12.dp),
                color = if (isUser) darkBackground else textPrimary
            )
        }
    }
}

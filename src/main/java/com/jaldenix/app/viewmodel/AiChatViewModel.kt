package com.jaldenix.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jaldenix.app.data.ai.AiService
import com.jaldenix.app.data.ai.ChatMessage
import com.jaldenix.app.data.database.AppDatabase
import com.jaldenix.app.data.repository.AiChatUsageRepository
import com.jaldenix.app.data.repository.SubscriptionRepository
import com.jaldenix.app.util.LocaleHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * questionsLeft may fall below zero (the repository does not clamp it); replyFailed marks that the
 * last question got no answer.
 */
data class AiChatUiState(
    val messages: List<ChatMessage> = emptyList(),
    val input: String = "",
    val isLoading: Boolean = false,
    val isSubscribed: Boolean = false,
    val questionsLeft: Int = AiChatUsageRepository.FREE_QUESTION_LIMIT,
    val replyFailed: Boolean = false
)

class AiChatViewModel(application: Application) : AndroidViewModel(application) {

    private val db = AppDatabase.getDatabase(application)
    private val usageRepo = AiChatUsageRepository(db.aiChatUsageDao())
    private val subRepo = SubscriptionRepository(db.subscriptionDao())

    private val _uiState = MutableStateFlow(AiChatUiState())
    val uiState: StateFlow<AiChatUiState> = _uiState.asStateFlow()

    // The screen calls this each time it shows, so a purchase made on the Subscription screen counts
    // on return.
    fun refresh() {
        viewModelScope.launch {
            val subscribed = subRepo.isSubscribed()
            val left = usageRepo.canAskQuestion()
            _uiState.value = _uiState.value.copy(isSubscribed = subscribed, questionsLeft = left)
        }
    }

    fun setInput(text: String) {
        _uiState.value = _uiState.value.copy(input = text)
    }

    fun sendMessage() {
        val question = _uiState.value.input.trim()
        if (question.isEmpty() || _uiState.value.isLoading) return
        _uiState.value = _uiState.value.copy(isLoading = true, replyFailed = false)

        viewModelScope.launch {
            // Both are read again for every question, so an expired subscription or a new period
            // applies at once.
            val subscribed = subRepo.isSubscribed()
            val left = usageRepo.canAskQuestion()
            if (!subscribed && left <= 0) {
                // At the limit the question is kept in the field and not sent.
                _uiState.value = _uiState.value.copy(isLoading = false, isSubscribed = false, questionsLeft = left)
                return@launch
            }

            val history = _uiState.value.messages + ChatMessage(role = "user", content = question)
            _uiState.value = _uiState.value.copy(
                messages = history,
                input = "",
                isSubscribed = subscribed,
                questionsLeft = left
            )

            val reply = AiService.chat(history, LocaleHelper.getLanguage(getApplication()).ifEmpty { "ar" })
            if (reply == null) {
                _uiState.value = _uiState.value.copy(isLoading = false, replyFailed = true)
                return@launch
            }
            // Only answered free questions are counted; Plus questions never are.
            if (!subscribed) {
                usageRepo.incrementQuestionCount()
            }
            _uiState.value = _uiState.value.copy(
                messages = _uiState.value.messages + ChatMessage(role = "assistant", content = reply),
                isLoading = false,
                questionsLeft = if (subscribed) left else left - 1
            )
        }
    }
}

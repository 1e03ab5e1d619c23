/*
 * Turns one day's sessions into rows of a lazy list. Each session becomes a card whose colour,
 * emoji and label follow its session type, and whose dimming and start permission come from
 * comparing its start time with the current time. The class is itself a function of LazyListScope,
 * so an instance can be passed wherever list content is expected. invoke adds one item per
 * session, then an empty trailing item. The callbacks go to ScheduleSessionContent unchanged.
 */
package com.jaldenix.app.ui.screens.schedule

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.jaldenix.app.R
import com.jaldenix.app.data.database.entity.StudySession
import com.jaldenix.app.ui.theme.darkCard
import com.jaldenix.app.ui.theme.infoBlue
import com.jaldenix.app.ui.theme.orangePrimary
import com.jaldenix.app.ui.theme.successGreen
import com.jaldenix.app.ui.theme.textSecondary

/**
 * The hour and minute are read once when the instance is built, so the rows only reflect a new
 * time when a new instance is created.
 */
internal class ScheduleDayLazyContent(
    private val daySessions: List<StudySession>,
    private val currentHour: Int,
    private val currentMinute: Int,
    private val isViewingToday: Boolean,
    private val onStartSession: ((Long) -> Unit)?,
    private val onEdit: ((StudySession) -> Unit)? = null,
    private val onDelete: ((StudySession) -> Unit)? = null
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Start times are turned into minutes since midnight. A 9:30 session is 570; viewed today
        // at 9:15 (555), it is not reached, so its card is drawn at half alpha and it cannot be
        // started. On any other day every session counts as reached, so only completion and type
        // decide whether it can start.
        scope.items(
            count = daySessions.size,
            itemContent = { index ->
                val session = daySessions[index]
                val sessionColor = when(session.sessionType) {
                    "study" -> orangePrimary
                    "play" -> successGreen
                    "break" -> infoBlue
                    else -> textSecondary
                }
                val sessionEmoji = when(session.sessionType) {
                    "study" -> "📖"
                    "play" -> "🎮"
                    "break" -> "☕"
                    else -> ""
                }
                val sessionLabel = when(session.sessionType) {
                    "study" -> "${stringResource(R.string.schedule_study)}: ${session.subjectName}"
                    "play" -> stringResource(R.string.schedule_play)
                    "break" -> stringResource(R.string.schedule_break)
                    else -> ""
                }
                val sessionMinutes = session.startHour * 60 + session.startMinute
                val currentMinutes = currentHour * 60 + currentMinute
                val isTimeReached =
                    (isViewingToday && currentMinutes >= sessionMinutes) || !isViewingToday
                // Only pending study sessions whose time has come can be started
                val canStartSession =
                    isTimeReached && !session.isCompleted && session.sessionType == "study"

                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (!isTimeReached && isViewingToday) darkCard.copy(alpha = 0.5f) else darkCard
                    )
                ) {
                    // A session type other than study, play or break gets textSecondary and an
                    // empty emoji and label, and it can never be started.
                    ScheduleSessionContent(
                        session = session,
                        typeColor = sessionColor,
                        typeEmoji = sessionEmoji,
                        typeLabel = sessionLabel,
                        isTimeReached = isTimeReached,
                        canStart = canStartSession,
                        isViewingToday = isViewingToday,
                        onStartSession = onStartSession,
                        onEdit = onEdit,
                        onDelete = onDelete
                    )
                }
            }
        )
        // Adds one more item with no content after the session rows, so the list always holds one
        // more item than daySessions.
        scope.item {}
    }
}

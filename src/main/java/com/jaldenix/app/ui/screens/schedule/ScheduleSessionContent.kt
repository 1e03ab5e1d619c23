/*
 * Draws one schedule row for a StudySession: the start time and length on the left, a coloured
 * bar, the type label, then one status control and optional edit and delete buttons. The
 * isTimeReached flag switches most colours between typeColor or textPrimary and the muted
 * textTertiary. Which status control appears depends on completion, canStart, whether a start
 * callback exists, and whether today is being viewed.
 */
package com.jaldenix.app.ui.screens.schedule

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jaldenix.app.R
import com.jaldenix.app.data.database.entity.StudySession
import com.jaldenix.app.ui.theme.textPrimary
import com.jaldenix.app.ui.theme.textTertiary

/**
 * An extension on ColumnScope, so it must be called inside a Column. The edit and delete buttons
 * appear only when both callbacks are passed.
 */
@Composable
internal fun ColumnScope.ScheduleSessionContent(
    isTimeReached: Boolean,
    typeColor: Color,
    session: StudySession,
    canStart: Boolean,
    onStartSession: ((Long) -> Unit)?,
    isViewingToday: Boolean,
    typeEmoji: String,
    typeLabel: String,
    onEdit: ((StudySession) -> Unit)? = null,
    onDelete: ((StudySession) -> Unit)? = null
) {
    // Lays out left to right: time column, bar, spacer, the weighted label column, then the
    // trailing controls.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Fixed at 60dp so that times line up across rows whatever their text length.
        Column(
            modifier = Modifier.width(60.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 12-hour clock: hours that are a multiple of 12 show as 12
            val hour12 = if (session.startHour % 12 != 0) session.startHour % 12 else 12
            // Hours 12 to 23 get "م" and hours 0 to 11 get "ص", matching the 12-hour conversion
            // above.
            val amPm = if (session.startHour >= 12) "م" else "ص"
            // For example, startHour 13 and startMinute 5 give "1:05 م", and hour 0 gives "12:…".
            // The %02d pattern pads minutes to two digits.
            val timeStr = "$hour12:${String.format("%02d", session.startMinute)} $amPm"

            Text(
                text = timeStr,
                style = MaterialTheme.typography.titleMedium,
                color = if (isTimeReached) typeColor else textTertiary,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "${session.durationMinutes}m",
                style = MaterialTheme.typography.bodySmall,
                color = textTertiary
            )
        }

        // A thin vertical bar that takes the type colour once the start time is reached and is
        // muted before then.
        Box(
            modifier = Modifier
                .width(3.dp)
                .height(40.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(if (isTimeReached) typeColor else textTertiary)
        )

        Spacer(modifier = Modifier.width(16.dp))

        // weight(1f) lets this column take the width left over, which pushes the trailing controls
        // to the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "$typeEmoji $typeLabel",
                style = MaterialTheme.typography.bodyLarge,
                color = if (isTimeReached) textPrimary else textTertiary,
                fontWeight = FontWeight.Medium
            )

            // The not-yet hint shows only for today; on other days a session whose time has not
            // been reached shows no hint.
            if (!isTimeReached && isViewingToday) {
                Text(
                    text = stringResource(id = R.string.schedule_not_time_yet),
                    style = MaterialTheme.typography.bodySmall,
                    color = textTertiary
                )
            }
        }

        // The branches are checked in order, so a completed session shows the check mark even if
        // it could also be started.
        if (session.isCompleted) {
            Text(
                text = "✅",
                fontSize = 20.sp
            )
        } else if (canStart && onStartSession != null) {
            // The handler is remembered with onStartSession and session as keys, so the same
            // object is reused until either one changes.
            IconButton(
                onClick = remember(onStartSession, session) { StartSessionAction(onStartSession, session) }
            ) {
                Text(
                    text = "▶️",
                    fontSize = 18.sp
                )
            }
        } else if (!isTimeReached && isViewingToday) {
            // The lock uses the same today-only condition as the hint text. When no branch
            // matches, for example on another day, no status control is drawn.
            Icon(
                imageVector = Icons.Default.Lock,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = textTertiary
            )
        }
        // Both callbacks must be present, so passing only one of them shows neither button.
        if (onEdit != null && onDelete != null) {
            IconButton(onClick = { onEdit(session) }) {
                Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.edit), tint = textTertiary)
            }
            IconButton(onClick = { onDelete(session) }) {
                Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete), tint = textTertiary)
            }
        }
    }
}

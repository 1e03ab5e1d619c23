/*
 * Captures a session and, when invoked, passes only its id to onStartSession.
 */
package com.jaldenix.app.ui.screens.schedule

import com.jaldenix.app.data.database.entity.StudySession

internal fun StartSessionAction(onStartSession: (Long) -> Unit, session: StudySession): () -> Unit = {
    onStartSession(session.id)
}

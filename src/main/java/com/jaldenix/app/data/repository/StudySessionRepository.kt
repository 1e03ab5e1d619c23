/*
 * Passes every call straight through to StudySessionDao, giving callers one place to read and
 * write study sessions. Reads come in two forms: those returning a Flow hand back a stream for
 * callers to collect, while the suspend ...Sync variants return one list. Queries are keyed either
 * by a day number or by a start time, and counts and totals come back as plain Ints.
 */
package com.jaldenix.app.data.repository

import com.jaldenix.app.data.database.dao.StudySessionDao
import com.jaldenix.app.data.database.dao.SubjectStudyTime
import com.jaldenix.app.data.database.entity.StudySession
import kotlinx.coroutines.flow.Flow

class StudySessionRepository(private val sessionDao: StudySessionDao) {

    fun getAllSessions(): Flow<List<StudySession>> = sessionDao.getAllSessions()

    suspend fun getAllSessionsSync(): List<StudySession> = sessionDao.getAllSessionsSync()

    fun getSessionsByDay(day: Int): Flow<List<StudySession>> = sessionDao.getSessionsByDay(day)

    fun getCompletedSessionsSince(startTime: Long): Flow<List<StudySession>> =
        sessionDao.getCompletedSessionsSince(startTime)

    suspend fun getCompletedSessionsSinceSync(startTime: Long): List<StudySession> =
        sessionDao.getCompletedSessionsSinceSync(startTime)

    /**
     * The result is nullable, so callers must handle the case where the DAO finds no pending
     * session for that day.
     */
    suspend fun getNextPendingSession(day: Int): StudySession? =
        sessionDao.getNextPendingSession(day)

    suspend fun getTotalSessionsForDay(day: Int): Int =
        sessionDao.getTotalSessionsForDay(day)

    suspend fun getCompletedSessionsForDay(day: Int): Int =
        sessionDao.getCompletedSessionsForDay(day)

    /**
     * The DAO's COALESCE gives 0 when nothing matches, so callers always get a number.
     */
    suspend fun getTotalStudyMinutesSince(startTime: Long): Int =
        sessionDao.getTotalStudyMinutesSince(startTime)

    suspend fun getSubjectStudyTimeSince(startTime: Long): List<SubjectStudyTime> =
        sessionDao.getSubjectStudyTimeSince(startTime)

    suspend fun insertSession(session: StudySession) = sessionDao.insertSession(session)

    suspend fun insertSessions(sessions: List<StudySession>) = sessionDao.insertSessions(sessions)

    suspend fun updateSession(session: StudySession) = sessionDao.updateSession(session)

    suspend fun deleteSession(session: StudySession) = sessionDao.deleteSession(session)

    suspend fun deleteAll() = sessionDao.deleteAll()

    suspend fun deleteIncomplete() = sessionDao.deleteIncomplete()

    /**
     * The result is nullable, so callers must handle the case where no stored session has this id.
     */
    suspend fun getSessionById(sessionId: Long): StudySession? =
        sessionDao.getSessionById(sessionId)
}

package com.jaldenix.app.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.jaldenix.app.data.database.entity.StudySession
import kotlinx.coroutines.flow.Flow

@Dao
interface StudySessionDao {
    @Query("SELECT * FROM study_sessions ORDER BY dayOfWeek ASC, startHour ASC, startMinute ASC")
    fun getAllSessions(): Flow<List<StudySession>>

    @Query("SELECT * FROM study_sessions ORDER BY dayOfWeek ASC, startHour ASC, startMinute ASC")
    suspend fun getAllSessionsSync(): List<StudySession>

    /**
     * dayOfWeek is an Int day value (Monday 1 .. Sunday 7), not a timestamp, so it must match how
     * sessions were stored.
     */
    @Query("SELECT * FROM study_sessions WHERE dayOfWeek = :day ORDER BY startHour ASC, startMinute ASC")
    fun getSessionsByDay(day: Int): Flow<List<StudySession>>

    @Query("SELECT * FROM study_sessions WHERE id = :sessionId")
    suspend fun getSessionById(sessionId: Long): StudySession?

    @Insert
    suspend fun insertSessions(sessions: List<StudySession>)

    /**
     * No conflict strategy, so a duplicate primary key aborts and throws.
     */
    @Insert
    suspend fun insertSession(session: StudySession): Long

    @Update
    suspend fun updateSession(session: StudySession)

    @Delete
    suspend fun deleteSession(session: StudySession)

    @Query("DELETE FROM study_sessions")
    suspend fun deleteAll()

    /**
     * Picks the earliest start among the day's sessions not completed; returns null when all are
     * done or the day is empty.
     */
    @Query("""
        SELECT * FROM study_sessions
        WHERE dayOfWeek = :day AND isCompleted = 0
        ORDER BY startHour ASC, startMinute ASC
        LIMIT 1
    """)
    suspend fun getNextPendingSession(day: Int): StudySession?

    @Query("DELETE FROM study_sessions WHERE isCompleted = 0")
    suspend fun deleteIncomplete()

    // Sessions completed after startTime
    @Query("SELECT * FROM study_sessions WHERE isCompleted = 1 AND completedAt > :startTime ORDER BY completedAt DESC")
    fun getCompletedSessionsSince(startTime: Long): Flow<List<StudySession>>

    /**
     * Strict '>' leaves out a session with completedAt exactly equal to startTime, which
     * getSubjectStudyTimeSince (>=) counts.
     */
    @Query("SELECT * FROM study_sessions WHERE isCompleted = 1 AND completedAt > :startTime ORDER BY completedAt DESC")
    suspend fun getCompletedSessionsSinceSync(startTime: Long): List<StudySession>

    // Count completed sessions for a specific day
    @Query("SELECT COUNT(*) FROM study_sessions WHERE dayOfWeek = :day AND isCompleted = 1")
    suspend fun getCompletedSessionsForDay(day: Int): Int

    // Total study minutes from sessions completed after startTime
    @Query("SELECT COALESCE(SUM(durationMinutes), 0) FROM study_sessions WHERE isCompleted = 1 AND completedAt > :startTime")
    suspend fun getTotalStudyMinutesSince(startTime: Long): Int

    // Total sessions for a day
    @Query("SELECT COUNT(*) FROM study_sessions WHERE dayOfWeek = :day")
    suspend fun getTotalSessionsForDay(day: Int): Int

    // Get study time grouped by subject for sessions completed after startTime
    @Query("""
        SELECT s.name as subjectName, COALESCE(SUM(ss.durationMinutes), 0) as total
        FROM study_sessions ss
        INNER JOIN subjects s ON ss.subjectId = s.id
        WHERE ss.completedAt >= :startTime AND ss.isCompleted = 1
        GROUP BY ss.subjectId, s.name
    """)
    /**
     * The INNER JOIN drops sessions whose subjectId has no subject row. Grouping by subjectId
     * gives two rows when two subjects share a name.
     */
    suspend fun getSubjectStudyTimeSince(startTime: Long): List<SubjectStudyTime>
}

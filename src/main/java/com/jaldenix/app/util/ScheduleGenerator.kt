/*
 * Builds a seven-day study timetable from a user's settings and subject list.
 * generateWeeklySchedule gives the subjects colours, works out a daily start hour and a session
 * cap, then asks distributeSubjectsForDay for each day's ordered subjects. It walks a running
 * clock through that list, emitting a study session, then a short or long break, and a play block
 * after the last session. The output is StudySession rows tagged "study", "break" or "play" for
 * days 1 to 7.
 */
package com.jaldenix.app.util

import com.jaldenix.app.data.database.entity.StudySession
import com.jaldenix.app.data.database.entity.Subject
import com.jaldenix.app.data.database.entity.User

object ScheduleGenerator {

    /**
     * Subject i gets entry i mod 10, so an eleventh subject reuses the first colour.
     */
    private val SUBJECT_COLORS = listOf(
        "#FFFF6D00", "#FF2196F3", "#FF4CAF50", "#FFE91E63",
        "#FF9C27B0", "#FF00BCD4", "#FFFF5722", "#FF3F51B5",
        "#FFFFEB3B", "#FF795548"
    )

    /**
     * Tuning for one run: breaks, play time and the hour budget default here, while session length
     * and start times come from the user.
     */
    data class ScheduleConfig(
        val user: User,
        val subjects: List<Subject>,
        val breakDurationMinutes: Int = 5,
        val longBreakMinutes: Int = 15,
        val sessionsBeforeLongBreak: Int = 4,
        val playTimeMinutes: Int = 30,
        val maxStudyHoursPerDay: Float = 4f
    )

    fun generateWeeklySchedule(config: ScheduleConfig): List<StudySession> {
        val sessions = mutableListOf<StudySession>()
        val user = config.user
        val subjects = config.subjects

        if (subjects.isEmpty()) return sessions

        // Assign colors to subjects
        val subjectsWithColors = subjects.mapIndexed { index, subject ->
            subject.copy(colorHex = SUBJECT_COLORS[index % SUBJECT_COLORS.size])
        }

        // Determine start time based on preferred study time
        val freeStartHour = if (user.preferredStudyTime == "morning") {
            // Morning starts at 6 or one hour after school, whichever is later; any other
            // preference starts at 16 or two hours after school. For example, schoolEndHour 15
            // gives 16 for morning and 17 otherwise.
            maxOf(6, user.schoolEndHour + 1)
        } else {
            maxOf(16, user.schoolEndHour + 2)
        }

        // Truncated count of sessions that fit the budget: 4 hours with 45-minute sessions is
        // 240/45 = 5.33, so 5.
        val maxSessionsPerDay = (config.maxStudyHoursPerDay * 60 / user.preferredSessionMinutes).toInt()

        // Calculate subject weights (by difficulty)
        val totalDifficulty = subjects.sumOf { it.difficulty }
        val subjectWeights = subjects.map { it.difficulty.toFloat() / totalDifficulty }

        // Generate schedule for days 1-7
        for (day in 1..7) {
            // The clock and both counters restart every day, so long-break spacing never carries
            // over between days.
            var currentHour = freeStartHour
            var currentMinute = 0
            var sessionsToday = 0
            var consecutiveSessions = 0

            // Distribute subjects based on difficulty (more difficult = more sessions)
            val daySubjectDistribution = distributeSubjectsForDay(
                subjectsWithColors,
                maxSessionsPerDay,
                day
            )

            for (subject in daySubjectDistribution) {
                if (sessionsToday >= maxSessionsPerDay) break

                // Study session
                sessions.add(
                    StudySession(
                        subjectId = subject.id,
                        subjectName = subject.name,
                        dayOfWeek = day,
                        startHour = currentHour,
                        startMinute = currentMinute,
                        durationMinutes = user.preferredSessionMinutes,
                        sessionType = "study"
                    )
                )

                // Update time
                var totalMinutes = currentHour * 60 + currentMinute + user.preferredSessionMinutes
                // Minutes carry into hours: 16:40 plus 45 minutes is 1045 minutes, which gives
                // 17:25.
                currentHour = totalMinutes / 60
                currentMinute = totalMinutes % 60

                sessionsToday++
                consecutiveSessions++

                // Check if it's time for a long break
                val isLongBreak = consecutiveSessions % config.sessionsBeforeLongBreak == 0
                // With the default of 4, the break after the day's 4th and 8th study sessions is
                // the long one.
                val breakDuration = if (isLongBreak) config.longBreakMinutes else config.breakDurationMinutes

                // Add break session
                if (sessionsToday < maxSessionsPerDay) {
                    // Breaks use subject id 0 and an empty name. The check above skips the break
                    // after the session that reaches the cap, so play follows that session
                    // directly.
                    sessions.add(
                        StudySession(
                            subjectId = 0L,
                            subjectName = "",
                            dayOfWeek = day,
                            startHour = currentHour,
                            startMinute = currentMinute,
                            durationMinutes = breakDuration,
                            sessionType = "break"
                        )
                    )

                    totalMinutes = currentHour * 60 + currentMinute + breakDuration
                    currentHour = totalMinutes / 60
                    currentMinute = totalMinutes % 60
                }
            }

            // Add play time at end of day if there were sessions
            if (sessionsToday > 0) {
                // Play starts where the last study session ended. It is left out on days with no
                // sessions, for example when the cap is zero.
                sessions.add(
                    StudySession(
                        subjectId = 0L,
                        subjectName = "",
                        dayOfWeek = day,
                        startHour = currentHour,
                        startMinute = currentMinute,
                        durationMinutes = config.playTimeMinutes,
                        sessionType = "play"
                    )
                )
            }
        }

        return sessions
    }

    /**
     * Returns the day's ordered subjects, at most maxSessions of them, rotating the starting
     * subject by day and repeating harder subjects.
     */
    private fun distributeSubjectsForDay(
        subjects: List<Subject>,
        maxSessions: Int,
        dayOfWeek: Int
    ): List<Subject> {
        val result = mutableListOf<Subject>()

        if (subjects.isEmpty()) return result

        // Rotate through subjects based on day of week
        val subjectCount = subjects.size
        // Day 1 starts at subject 0 and day 2 at subject 1; with 3 subjects, day 4 starts at
        // subject 0 again.
        val startOffset = (dayOfWeek - 1) % subjectCount

        for (i in 0 until maxSessions) {
            val index = (startOffset + i) % subjectCount
            val subject = subjects[index]

            // More difficult subjects appear more times
            val appearances = when (subject.difficulty) {
                // Difficulty 4 or 5 adds the subject twice in a row; any other value, including
                // out-of-range ones, adds it once.
                5 -> 2
                4 -> 2
                3 -> 1
                2 -> 1
                1 -> 1
                else -> 1
            }

            repeat(appearances) {
                // Example: cap 5 and subjects A(5), B(2), C(4) on day 1 give A, A, B, C, C, and
                // later iterations add nothing.
                if (result.size < maxSessions) {
                    result.add(subject)
                }
            }
        }

        // The size check already keeps result within maxSessions, so take only returns it at that
        // length.
        return result.take(maxSessions)
    }
}

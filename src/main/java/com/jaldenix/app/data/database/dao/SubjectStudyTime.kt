/*
 * Result row of getSubjectStudyTimeSince, whose fields match the query's column aliases.
 */
package com.jaldenix.app.data.database.dao

data class SubjectStudyTime(
    val subjectName: String,
    val total: Int
)

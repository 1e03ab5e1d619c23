/*
 * Forwards subject reads and writes to SubjectDao unchanged. As in StreakRepository, reads default
 * to user 1 and come either as a Flow or, through getSubjectsSync, as a single suspended list;
 * writes take Subject objects as given.
 */
package com.jaldenix.app.data.repository

import com.jaldenix.app.data.database.dao.SubjectDao
import com.jaldenix.app.data.database.entity.Subject
import kotlinx.coroutines.flow.Flow

class SubjectRepository(private val subjectDao: SubjectDao) {

    fun getSubjects(userId: Long = 1): Flow<List<Subject>> =
        subjectDao.getSubjectsByUser(userId)

    suspend fun getSubjectsSync(userId: Long = 1): List<Subject> =
        subjectDao.getSubjectsByUserSync(userId)

    suspend fun insertSubject(subject: Subject) = subjectDao.insertSubject(subject)

    suspend fun insertSubjects(subjects: List<Subject>) = subjectDao.insertSubjects(subjects)

    suspend fun updateSubject(subject: Subject) = subjectDao.updateSubject(subject)

    suspend fun deleteSubject(subject: Subject) = subjectDao.deleteSubject(subject)

    suspend fun deleteAll() = subjectDao.deleteAll()
}

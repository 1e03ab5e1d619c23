/*
 * Lists a user's subjects sorted by name, either as a Flow that updates or as a single suspend
 * read, and also adds, edits and deletes them. userId defaults to 1.
 */
package com.jaldenix.app.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.jaldenix.app.data.database.entity.Subject
import kotlinx.coroutines.flow.Flow

@Dao
interface SubjectDao {
    @Query("SELECT * FROM subjects WHERE userId = :userId ORDER BY name")
    fun getSubjectsByUser(userId: Long = 1): Flow<List<Subject>>

    @Query("SELECT * FROM subjects WHERE userId = :userId ORDER BY name")
    suspend fun getSubjectsByUserSync(userId: Long = 1): List<Subject>

    @Query("SELECT * FROM subjects WHERE id = :id")
    suspend fun getSubjectById(id: Long): Subject?

    @Insert
    suspend fun insertSubjects(subjects: List<Subject>)

    /**
     * Returns the new row id. With the default ABORT strategy, a duplicate primary key throws an
     * exception.
     */
    @Insert
    suspend fun insertSubject(subject: Subject): Long

    @Update
    suspend fun updateSubject(subject: Subject)

    @Delete
    suspend fun deleteSubject(subject: Subject)

    /**
     * Removes the subjects of every user, not just user 1.
     */
    @Query("DELETE FROM subjects")
    suspend fun deleteAll()
}

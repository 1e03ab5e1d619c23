/*
 * Passes user reads and writes straight through to UserDao, with no caching or checks of its own.
 * getUser gives a Flow that keeps emitting, while getUserSync returns a single suspended read.
 */
package com.jaldenix.app.data.repository

import com.jaldenix.app.data.database.dao.UserDao
import com.jaldenix.app.data.database.entity.User
import kotlinx.coroutines.flow.Flow

class UserRepository(private val userDao: UserDao) {
    fun getUser(): Flow<User?> = userDao.getUser()
    suspend fun getUserSync(): User? = userDao.getUserSync()
    suspend fun insertUser(user: User): Long = userDao.insertUser(user)
    suspend fun updateUser(user: User) {
        userDao.updateUser(user)
    }
    suspend fun deleteAll() {
        userDao.deleteAll()
    }
}

/*
 * Declares the Room database that owns the user, subject, study session, subscription, streak and
 * AI chat usage tables, and hands out one DAO per table. Callers get the shared instance from
 * getDatabase, which builds it the first time it is asked for and reuses it after that.
 */
package com.jaldenix.app.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.jaldenix.app.data.database.dao.AiChatUsageDao
import com.jaldenix.app.data.database.dao.StreakDao
import com.jaldenix.app.data.database.dao.StudySessionDao
import com.jaldenix.app.data.database.dao.SubjectDao
import com.jaldenix.app.data.database.dao.SubscriptionDao
import com.jaldenix.app.data.database.dao.UserDao
import com.jaldenix.app.data.database.entity.AiChatUsage
import com.jaldenix.app.data.database.entity.StreakData
import com.jaldenix.app.data.database.entity.StudySession
import com.jaldenix.app.data.database.entity.Subject
import com.jaldenix.app.data.database.entity.Subscription
import com.jaldenix.app.data.database.entity.User

@Database(
    entities = [
        User::class,
        Subject::class,
        StudySession::class,
        Subscription::class,
        StreakData::class,
        AiChatUsage::class
    ],
    version = 4,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun subjectDao(): SubjectDao
    abstract fun studySessionDao(): StudySessionDao
    abstract fun subscriptionDao(): SubscriptionDao
    abstract fun streakDao(): StreakDao
    abstract fun aiChatUsageDao(): AiChatUsageDao

    companion object {
        /**
         * Makes a write to INSTANCE inside the lock visible to other threads that read it on the
         * unlocked fast path.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // Double-checked locking: callers take the lock only while INSTANCE is still null.
            return INSTANCE ?: synchronized(this) {
                // A thread that waited on the lock takes the instance the first one built.
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "jaldenix_database"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}

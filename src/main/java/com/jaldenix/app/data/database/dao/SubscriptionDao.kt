/*
 * Holds each user's subscription row, with userId defaulting to 1. The Flow read emits again on
 * every change and the suspend read is a single lookup. Inserting with an existing key replaces
 * that row.
 */
package com.jaldenix.app.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.jaldenix.app.data.database.entity.Subscription
import kotlinx.coroutines.flow.Flow

@Dao
interface SubscriptionDao {
    @Query("SELECT * FROM subscriptions WHERE userId = :userId LIMIT 1")
    fun getSubscription(userId: Long = 1): Flow<Subscription?>

    @Query("SELECT * FROM subscriptions WHERE userId = :userId LIMIT 1")
    suspend fun getSubscriptionSync(userId: Long = 1): Subscription?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSubscription(subscription: Subscription): Long

    /**
     * Matches the row by primary key, so the row must already exist.
     */
    @Update
    suspend fun updateSubscription(subscription: Subscription)

    @Query("DELETE FROM subscriptions")
    suspend fun deleteAll()
}

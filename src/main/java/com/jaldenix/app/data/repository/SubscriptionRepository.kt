/*
 * Exposes one user's subscription stored through SubscriptionDao, either as a Flow or as a
 * one-shot read, and decides whether it is currently valid. A subscription counts as valid only
 * while it is active, has an expiry and that expiry is still in the future. Activation stamps a
 * fresh 30-day window starting now, inserting a row or updating the existing one.
 */
package com.jaldenix.app.data.repository

import com.jaldenix.app.data.database.dao.SubscriptionDao
import com.jaldenix.app.data.database.entity.Subscription
import kotlinx.coroutines.flow.Flow

class SubscriptionRepository(private val dao: SubscriptionDao) {

    /**
     * Every method defaults to user 1 when no id is given.
     */
    fun getSubscription(userId: Long = 1L): Flow<Subscription?> =
        dao.getSubscription(userId)

    suspend fun getSubscriptionSync(userId: Long = 1L): Subscription? =
        dao.getSubscriptionSync(userId)

    /**
     * The checks run in order, and the expiry branch writes to the DAO, so this read can change
     * stored state. An expired row is saved with isActive = false, so later calls stop at the
     * !isActive branch without comparing times again. A row with a null expiresAt is never treated
     * as subscribed.
     */
    suspend fun isSubscribed(userId: Long = 1L): Boolean {
        val sub = dao.getSubscriptionSync(userId)
        return when {
            sub == null -> false
            !sub.isActive -> false
            sub.expiresAt == null -> false
            System.currentTimeMillis() > sub.expiresAt -> {
                // Expired — mark inactive
                dao.updateSubscription(sub.copy(isActive = false))
                false
            }
            else -> true
        }
    }

    /**
     * Renewal restarts the window from now and drops any time left on the old expiresAt. A user
     * with 10 days remaining who activates again ends up with 30 days, not 40.
     */
    suspend fun activateSubscription(userId: Long = 1L) {
        val now = System.currentTimeMillis()
        val expiresAt = now + SUBSCRIPTION_DURATION_MS
        val existing = dao.getSubscriptionSync(userId)
        if (existing != null) {
            dao.updateSubscription(
                existing.copy(
                    isActive = true,
                    activatedAt = now,
                    expiresAt = expiresAt
                )
            )
        } else {
            dao.insertSubscription(
                Subscription(
                    userId = userId,
                    isActive = true,
                    activatedAt = now,
                    expiresAt = expiresAt
                )
            )
        }
    }

    suspend fun deleteAll() {
        dao.deleteAll()
    }

    companion object {
        const val RECIPIENT_NUMBER = "+200000000000"
        /**
         * The leading 30L makes the whole product Long, so 2,592,000,000 ms does not overflow Int.
         */
        const val SUBSCRIPTION_DURATION_MS = 30L * 24 * 60 * 60 * 1000L  // 30 days in ms
        const val SUBSCRIPTION_PRICE_EGP = 50
    }
}

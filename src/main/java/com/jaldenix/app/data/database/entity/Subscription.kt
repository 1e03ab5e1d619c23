/*
 * Defines the Room row that records whether a subscription is active, with optional activation and
 * expiry times.
 */
package com.jaldenix.app.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * New rows start inactive, with both timestamps null.
 */
@Entity(tableName = "subscriptions")
data class Subscription(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: Long = 1,
    val isActive: Boolean = false,
    val activatedAt: Long? = null,
    val expiresAt: Long? = null
)

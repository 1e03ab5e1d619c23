/*
 * Room entity for one row of the "users" table, holding school hours, study preferences,
 * onboarding state, Firebase uid and active theme. Leaving id at 0 lets Room generate the key on
 * insert.
 */
package com.jaldenix.app.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "users")
data class User(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val educationStage: String = "",
    val schoolType: String = "",
    val gradeYear: Int = 1,
    val schoolStartHour: Int = 7,
    val schoolEndHour: Int = 14,
    val preferredSessionMinutes: Int = 25,
    val preferredStudyTime: String = "morning",
    val onboardingCompleted: Boolean = false,
    val firebaseUid: String = "",
    val activeTheme: String = "default",
    val createdAt: Long = System.currentTimeMillis()
)

/*
 * Defines the Room row for a subject, with its name, difficulty, display colour and owning user
 * id.
 */
package com.jaldenix.app.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Without explicit values, difficulty is 3 and colorHex is an eight-digit hex colour string.
 */
@Entity(tableName = "subjects")
data class Subject(
    @PrimaryKey(autoGenerate = true) val id: Long = 0, // This is auto-generated
    val name: String = "",
    val difficulty: Int = 3,
    val colorHex: String = "#FFFF6D00",
    val userId: Long = 1
)

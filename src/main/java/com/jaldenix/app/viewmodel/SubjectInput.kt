/*
 * One subject entry with a default difficulty of 3, not marked as from AI.
 */
package com.jaldenix.app.viewmodel

data class SubjectInput(
    val name: String = "",
    val difficulty: Int = 3,
    val isFromAi: Boolean = false
)

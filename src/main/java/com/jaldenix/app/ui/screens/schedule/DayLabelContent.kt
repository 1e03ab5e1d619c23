package com.jaldenix.app.ui.screens.schedule

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Today is marked with a bullet, the selected day is bold
@Composable
internal fun DayLabelContent(isToday: Boolean, dayShort: String, isSelected: Boolean) {
    // The bullet and bold are independent, so today can also appear selected; the bullet widens
    // today's label.
    Text(
        text = (if (isToday) "• " else "") + dayShort,
        fontSize = 13.sp,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
    )
}

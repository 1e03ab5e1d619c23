/*
 * Builds a click callback that selects the captured day in the view model.
 */
package com.jaldenix.app.ui.screens.schedule

import com.jaldenix.app.viewmodel.ScheduleViewModel

internal fun SelectDayAction(viewModel: ScheduleViewModel, day: Int): () -> Unit = { viewModel.selectDay(day) }

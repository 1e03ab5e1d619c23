/*
 * Exposes the view model's showAddDialog as a bound no-argument callback.
 */
package com.jaldenix.app.ui.screens.schedule

import com.jaldenix.app.viewmodel.ScheduleViewModel

internal fun ShowAddDialogAction(viewModel: ScheduleViewModel): () -> Unit = viewModel::showAddDialog

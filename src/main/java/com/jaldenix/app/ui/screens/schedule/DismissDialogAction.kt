/*
 * Exposes the view model's dismissDialog as a bound no-argument callback.
 */
package com.jaldenix.app.ui.screens.schedule

import com.jaldenix.app.viewmodel.ScheduleViewModel

internal fun DismissDialogAction(viewModel: ScheduleViewModel): () -> Unit = viewModel::dismissDialog

/*
 * State for a stepped subscription flow that starts at step 1; error stays null until one is set.
 */
package com.jaldenix.app.viewmodel

data class SubscriptionUiState(
    val step: Int = 1,
    val phoneNumber: String = "",
    val confirmationCode: String = "",
    val isLoading: Boolean = false,
    val isSubscribed: Boolean = false,
    val error: String? = null,
    val paymentStatus: String = ""
)

/*
 * Runs a three-step subscription purchase. A phone number is checked before step 2, and a
 * confirmation code is then written to Firestore as a pending payment request. After a successful
 * write, the UI moves to step 3 and a snapshot listener watches that document's status. "approved"
 * activates the subscription through the repository, "rejected" sets an error, and both remove the
 * listener. All screen state lives in one StateFlow, replaced by copying.
 */
package com.jaldenix.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.jaldenix.app.data.database.AppDatabase
import com.jaldenix.app.data.repository.SubscriptionRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SubscriptionViewModel(application: Application) : AndroidViewModel(application) {

    private val db = AppDatabase.getDatabase(application)
    private val subRepo = SubscriptionRepository(db.subscriptionDao())
    private val firestore = FirebaseFirestore.getInstance()

    private val _uiState = MutableStateFlow(SubscriptionUiState())
    val uiState: StateFlow<SubscriptionUiState> = _uiState.asStateFlow()

    /**
     * Holds at most one live Firestore listener. Each new listen, a final status and onCleared
     * remove it.
     */
    private var paymentListener: ListenerRegistration? = null

    init {
        checkSubscription()
    }

    private fun checkSubscription() {
        viewModelScope.launch {
            val subscribed = subRepo.isSubscribed()
            _uiState.value = _uiState.value.copy(isSubscribed = subscribed)
        }
    }

    fun setPhoneNumber(phone: String) {
        _uiState.value = _uiState.value.copy(phoneNumber = phone, error = null)
    }

    fun setConfirmationCode(code: String) {
        _uiState.value = _uiState.value.copy(confirmationCode = code, error = null)
    }

    fun goToStep2() {
        // Stripping spaces and dashes turns "010 1234-5678" into "01012345678", 11 characters,
        // which the pattern accepts; with a leading "+2" the string is 13 characters.
        val phone = _uiState.value.phoneNumber.trim().replace(" ", "").replace("-", "")
        // Egyptian mobile number, optionally prefixed with +2
        val valid = Regex("^(\\+2)?01[0-9]{9}$").matches(phone)
        if (!valid) {
            _uiState.value = _uiState.value.copy(error = "رقم الهاتف غير صحيح. أدخل رقم فودافون مصري صحيح.")
            return
        }
        _uiState.value = _uiState.value.copy(step = 2, error = null)
    }

    fun submitPayment(userId: String) {
        val state = _uiState.value
        // The code is only checked for being blank; no format is enforced.
        if (state.confirmationCode.isBlank()) {
            _uiState.value = state.copy(error = "من فضلك أدخل كود التأكيد.")
            return
        }

        // isLoading stays true until one of the task listeners below clears it.
        _uiState.value = state.copy(isLoading = true, error = null)

        val paymentData = hashMapOf(
            "userId"           to userId,
            "phoneNumber"      to state.phoneNumber.trim(),
            "confirmationCode" to state.confirmationCode.trim(),
            "amount"           to 50,
            "currency"         to "EGP",
            "recipientNumber"  to "+201000000000",
            "status"           to "pending",
            "requestedAt"      to Timestamp.now(),
            "platform"         to "vodafone_cash"
        )

        val docRef = firestore.collection("payment_requests").document()
        docRef.set(paymentData)
            .addOnSuccessListener {
                _uiState.value = _uiState.value.copy(isLoading = false, step = 3, paymentStatus = "pending")
                listenForPaymentApproval(docRef.id)
            }
            .addOnFailureListener { e ->
                _uiState.value = _uiState.value.copy(isLoading = false, error = "فشل في إرسال طلب الدفع: ${e.message}")
            }
    }

    private fun listenForPaymentApproval(docId: String) {
        paymentListener?.remove()
        paymentListener = firestore.collection("payment_requests").document(docId)
            .addSnapshotListener { snapshot, error ->
                if (error != null || snapshot == null) return@addSnapshotListener
                // A missing status, or any value other than approved or rejected (such as the
                // initial pending), is ignored and the listener keeps waiting.
                val status = snapshot.getString("status") ?: return@addSnapshotListener
                when (status) {
                    "approved" -> {
                        // isSubscribed becomes true only after the suspend activation finishes,
                        // while the listener is removed right away.
                        viewModelScope.launch {
                            subRepo.activateSubscription()
                            _uiState.value = _uiState.value.copy(isSubscribed = true, paymentStatus = "approved")
                        }
                        paymentListener?.remove()
                    }
                    "rejected" -> {
                        _uiState.value = _uiState.value.copy(
                            error = "تم رفض الدفع. تأكد من إرسال المبلغ الصحيح وحاول مرة أخرى.",
                            paymentStatus = "rejected"
                        )
                        paymentListener?.remove()
                    }
                }
            }
    }

    fun resetFlow() {
        // Replacing the whole state also resets isSubscribed, so checkSubscription reads it again
        // from the repository.
        _uiState.value = SubscriptionUiState()
        checkSubscription()
    }

    override fun onCleared() {
        super.onCleared()
        // Detaching here stops snapshot callbacks from updating state after the ViewModel is gone.
        paymentListener?.remove()
    }
}

// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which cannot be had here.
// Plain: signInWithCredential accepts only an id token that the Google Sign-In stand-in
// (com.google.android.gms.auth.api.signin) issued, and signs that local account in at once; its uid
// is derived from its e-mail. Kept in memory in this process. Only the members the app calls.
package com.google.firebase.auth

import com.google.android.gms.auth.api.signin.LocalGoogleAccount
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** The returned Task is already complete. */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val email = credential.idToken?.takeIf { it.isNotBlank() }?.let { LocalGoogleAccount.emailForIdToken(it) }
            ?: return Tasks.forException(IllegalArgumentException("The credential carries no id token issued by Google sign-in."))
        val user = FirebaseUser(UUID.nameUUIDFromBytes(email.toByteArray()).toString().replace("-", ""), email)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser internal constructor(val uid: String, val email: String?)

class AuthResult internal constructor(val user: FirebaseUser?)

class AuthCredential internal constructor(internal val idToken: String?)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(idToken)
}

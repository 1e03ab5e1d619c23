// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which cannot be had here.
// Plain: one local account is signed in at once, with no account picker and no network. Its e-mail
// is the system property jaldenix.auth.email (default student@jaldenix.local). An id token is issued
// only when the options asked for one with a web client id; the tokens are opaque strings kept in
// this process, and the Firebase Auth stand-in accepts no others. Only the members the app calls.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class GoogleSignInOptions private constructor(
    internal val serverClientId: String?,
    internal val requestEmail: Boolean
) {
    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId
        private var requestEmail = options.requestEmail

        fun requestIdToken(serverClientId: String): Builder = apply { this.serverClientId = serverClientId }

        fun requestEmail(): Builder = apply { requestEmail = true }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(serverClientId, requestEmail)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null, false)
    }
}

class GoogleSignInAccount internal constructor(val idToken: String?, val email: String?)

class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {

    /** The intent to launch for a result; pass the result's data to GoogleSignIn.getSignedInAccountFromIntent. */
    val signInIntent: Intent
        get() = Intent(ACTION_SIGN_IN)
            .putExtra(EXTRA_CLIENT_ID, options.serverClientId)
            .putExtra(EXTRA_REQUEST_EMAIL, options.requestEmail)

    fun silentSignIn(): Task<GoogleSignInAccount> =
        Tasks.forResult(LocalGoogleAccount.signIn(options.serverClientId, options.requestEmail))

    fun signOut(): Task<Void> = Tasks.forResult(null)
}

object GoogleSignIn {
    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient(options)

    /** No data (the sign-in was cancelled) fails with ApiException 12501, as Google Sign-In does. */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> =
        if (data == null) {
            Tasks.forException(ApiException(Status(SIGN_IN_CANCELLED)))
        } else {
            Tasks.forResult(
                LocalGoogleAccount.signIn(
                    data.getStringExtra(EXTRA_CLIENT_ID),
                    data.getBooleanExtra(EXTRA_REQUEST_EMAIL, false)
                )
            )
        }
}

private const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
private const val EXTRA_CLIENT_ID = "server_client_id"
private const val EXTRA_REQUEST_EMAIL = "request_email"
private const val SIGN_IN_CANCELLED = 12501

/** The one local account and the id tokens issued for it (token -> e-mail). */
internal object LocalGoogleAccount {
    private val issuedIdTokens = ConcurrentHashMap<String, String>()

    fun signIn(serverClientId: String?, requestEmail: Boolean): GoogleSignInAccount {
        val email = System.getProperty("jaldenix.auth.email", "student@jaldenix.local")
        val idToken = serverClientId?.takeIf { it.isNotBlank() }
            ?.let { "local-id-token." + UUID.randomUUID() }
            ?.also { issuedIdTokens[it] = email }
        return GoogleSignInAccount(idToken, if (requestEmail) email else null)
    }

    fun emailForIdToken(idToken: String): String? = issuedIdTokens[idToken]
}

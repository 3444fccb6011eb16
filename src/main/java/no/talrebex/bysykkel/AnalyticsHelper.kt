package no.talrebex.bysykkel

import com.google.firebase.analytics.FirebaseAnalytics

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.Registration

import timber.log.Timber

/**
 * Ties the logged-in user to the outside services that know who the user is: Intercom (the chat,
 * identified by the user id and verified with the user hash the backend computes) and the Firebase
 * Analytics session.
 *
 * App.initAnalytics calls [init] at start; SyncCoordinator calls [setUserHash] and then
 * [registerUser] once the user and the hash are synced; App.logout calls [logout].
 */
object AnalyticsHelper {

    private var firebaseAnalytics: FirebaseAnalytics? = null

    fun init(app: App) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(app)
    }

    /**
     * The hash must be set before the user is registered, or Intercom rejects the identity when
     * identity verification is enforced.
     */
    fun setUserHash(userHash: String) {
        Intercom.client().setUserHash(userHash)
    }

    /**
     * Registers the session's current user; without one there is nobody to register.
     */
    fun registerUser() {
        val userId = SessionState.instance.currentUser?.id
        if (userId.isNullOrEmpty()) {
            Timber.w("No current user to register with Intercom")
            return
        }
        Intercom.client().registerIdentifiedUser(Registration.create().withUserId(userId))
        firebaseAnalytics?.setUserId(userId)
    }

    fun logout() {
        Intercom.client().logout()
        firebaseAnalytics?.setUserId(null)
    }
}

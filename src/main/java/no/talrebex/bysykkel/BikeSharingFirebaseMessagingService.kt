/*
 * Handles Firebase messaging callbacks. Pushes that IntercomPushClient recognizes are handed to
 * it, and when the signed-in user has opted out of both email and external promotions, an
 * analytics event is also recorded. All other messages are ignored. New tokens are forwarded
 * through PushNotificationManager, and the resulting subscription is kept so that onDestroy can
 * dispose it.
 */
package no.talrebex.bysykkel

import com.google.firebase.messaging.RemoteMessage

import io.intercom.android.sdk.push.IntercomPushClient
import io.reactivex.disposables.Disposable

import javax.inject.Inject

import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.network.service.TripRepository

class BikeSharingFirebaseMessagingService : BaseMessagingService() {
    @Inject
    lateinit var bysykkelService: TripRepository
    @Inject
    lateinit var intercomPushClient: IntercomPushClient
    @Inject
    lateinit var analytics: Analytics

    private var tokenSubscription: Disposable? = null

    override fun onDestroy() {
        timber.log.Timber.d("On messaging service destroy")
        // Disposing stops the callbacks from reaching this service after it is destroyed.
        tokenSubscription?.dispose()
        super.onDestroy()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        if (intercomPushClient.isIntercomPush(data)) {
            timber.log.Timber.d("Received Intercom push via FCM")
            intercomPushClient.handlePush(application, data)

            val user = SessionState.instance.currentUser
            if (user != null) {
                // The push has already been shown above, so this branch only records the event. It
                // is skipped when no user is signed in.
                if (!user.agreedToReceiveEmail && !user.agreedToReceiveExternalPromotions) {
                    timber.log.Timber.w("User haven't agreed to push communications, just logging for now")
                    analytics.trackEvent("Notifications", "operatorMisuse")
                }
            }
        }
    }

    override fun onNewToken(token: String) {
        val message: String
        if (token.isEmpty()) {
            message = "New FCM token is empty."
            timber.log.Timber.i(message)
        } else {
            message = "Obtained new FCM token."
            timber.log.Timber.i(message)
        }
        // The safe call means that when updateFcmToken returns null, nothing subscribes and
        // tokenSubscription becomes null.
        tokenSubscription = PushNotificationManager.updateFcmToken(
                token,
                bysykkelService,
                intercomPushClient,
                application)
                ?.subscribe(this::onFcmTokenUpdated, this::onFcmTokenUpdateError)
    }

    private fun onFcmTokenUpdated() {
        timber.log.Timber.i("New FCM token successfully updated server-side.")
    }

    private fun onFcmTokenUpdateError(error: Throwable) {
        timber.log.Timber.w(error, "Could not update new FCM token server-side.")
    }
}

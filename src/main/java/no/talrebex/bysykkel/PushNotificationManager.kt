/*
 * Wraps Firebase Cloud Messaging tasks as RxJava types so callers can fetch the device token, pass
 * it to Intercom and the trip backend, and join or leave the broadcast topic. updateFcmToken
 * returns null rather than a Completable when there is no API token or no network, so callers must
 * handle a null result.
 */
package no.talrebex.bysykkel

import android.app.Application

import com.google.firebase.messaging.FirebaseMessaging

import io.ashdavies.rx.rxtasks.RxTasks
import io.reactivex.Completable
import io.reactivex.Single

import io.intercom.android.sdk.push.IntercomPushClient

import timber.log.Timber

import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.ConnectivityState

object PushNotificationManager {

    fun fetchToken(): Single<String> = RxTasks.single(FirebaseMessaging.getInstance().token)

    fun updateFcmToken(
        token: String,
        bysykkelService: TripRepository,
        intercomPushClient: IntercomPushClient,
        app: Application
    ): Completable? {
        // The null return marks a skipped update rather than a failure, and nothing is sent to
        // Intercom or the backend in that case.
        if (SessionState.instance.hasApiToken.not()) {
            Timber.w("Not logged in to update FCM token.")
            return null
        }

        if (ConnectivityState.isConnected().not()) {
            Timber.w("No network. Cannot update FCM token.")
            return null
        }

        Timber.i("Sending FCM token to Intercom.")
        // Intercom is called before the backend Completable is returned, so this call happens even
        // if the caller never subscribes to the result.
        intercomPushClient.sendTokenToIntercom(app, token)

        Timber.i("Sending FCM token to Core...")

        return bysykkelService.updatePushToken(token)
    }

    /**
     * Subscribe and unsubscribe use the same topic string, so they only undo each other while both
     * keep it identical.
     */
    fun subscribeToBroadcast(): Completable = RxTasks.completable(
        FirebaseMessaging.getInstance()
            .subscribeToTopic("broadcast_trondheim")
    )

    fun unsubscribeFromBroadcast(): Completable = RxTasks.completable(
        FirebaseMessaging.getInstance()
            .unsubscribeFromTopic("broadcast_trondheim")
    )
}

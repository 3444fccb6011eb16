package no.talrebex.bysykkel

import android.app.Application

import com.google.firebase.messaging.FirebaseMessaging

import g.a.a.a.f_2
import g.b.b_2
import g.b.r

import io.intercom.android.sdk.push.IntercomPushClient

import l.a.a

import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.ConnectivityState

object PushNotificationManager {

    fun fetchToken(): r<String> = f_2.b(FirebaseMessaging.getInstance().token)

    /**
     * Returns null and sends nothing when logged out or offline. Otherwise the token goes to
     * Intercom first, and the returned value covers only TripRepository.updatePushToken.
     */
    fun updateFcmToken(
        token: String,
        bysykkelService: TripRepository,
        intercomPushClient: IntercomPushClient,
        app: Application
    ): b_2? {
        if (SessionState.current().isLoggedIn().not()) {
            a.h("Not logged in to update FCM token.")
            return null
        }

        if (ConnectivityState.isConnected().not()) {
            a.h("No network. Cannot update FCM token.")
            return null
        }

        a.e("Sending FCM token to Intercom.")
        intercomPushClient.sendTokenToIntercom(app, token)

        a.e("Sending FCM token to Core...")

        return bysykkelService.updatePushToken(token)
    }

    /**
     * Subscribe and unsubscribe must use the same topic string, or devices stay subscribed.
     */
    fun subscribeToBroadcast(): b_2 = g.a.a.a.b_2.b(
        FirebaseMessaging.getInstance()
            .subscribeToTopic("broadcast_trondheim")
    )

    fun unsubscribeFromBroadcast(): b_2 = g.a.a.a.b_2.b(
        FirebaseMessaging.getInstance()
            .unsubscribeFromTopic("broadcast_trondheim")
    )
}

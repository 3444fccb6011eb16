package no.talrebex.bysykkel.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import no.talrebex.bysykkel.model.Subscription
import no.talrebex.bysykkel.model.Trip

/**
 * Sends the app's analytics events to Firebase Analytics. Firebase takes event and parameter
 * names of letters, digits and underscores (at most 40), so texts such as "Open tab - Map" are
 * turned into such names; the category of a two-part event is the event, its action a parameter.
 */
class AnalyticsImpl(private val firebaseAnalytics: FirebaseAnalytics) : Analytics {

    override fun logEvent(name: String) {
        send(name, Bundle())
    }

    override fun trackEvent(category: String, action: String) {
        send(category, Bundle().apply { putString("action", action) })
    }

    override fun trackScreen(screenName: String) {
        send(FirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        })
    }

    override fun trackSubscription(subscription: Subscription) {
        send("Subscription", Bundle().apply { putString("subscription_id", subscription.id) })
    }

    override fun trackDamageType(damageType: String) {
        send("Report damage", Bundle().apply { putString("damage_type", damageType) })
    }

    override fun tripPaused(trip: Trip) {
        send("Trip paused", Bundle().apply { putString("trip_id", trip.id) })
    }

    override fun tripResumed(trip: Trip) {
        send("Trip resumed", Bundle().apply { putString("trip_id", trip.id) })
    }

    override fun tripEndedVirtually(stationId: String) {
        send("Trip ended virtually", Bundle().apply { putString("station_id", stationId) })
    }

    override fun logTiming(elapsedMillis: Long, category: String, label: String) {
        send(category, Bundle().apply {
            putString("label", label)
            putLong("elapsed_millis", elapsedMillis)
        })
    }

    override fun logError(elapsedMillis: Long, category: String, label: String, error: String) {
        send(category, Bundle().apply {
            putString("label", label)
            putLong("elapsed_millis", elapsedMillis)
            putString("error", error)
        })
    }

    private fun send(name: String, params: Bundle) {
        firebaseAnalytics.logEvent(eventName(name), params)
    }

    private fun eventName(text: String): String =
        text.trim().replace(Regex("[^A-Za-z0-9_]+"), "_").take(40)
}

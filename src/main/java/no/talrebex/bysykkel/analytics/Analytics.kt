/*
 * Declares the analytics calls that screens make; each implementation decides how a name,
 * category, action or trip becomes an event.
 */
package no.talrebex.bysykkel.analytics

import no.talrebex.bysykkel.model.Subscription
import no.talrebex.bysykkel.model.Trip

/**
 * The app's analytics events. The object graph binds it to [AnalyticsImpl].
 */
interface Analytics {
    fun logEvent(name: String)

    fun trackEvent(category: String, action: String)

    fun trackScreen(screenName: String)

    fun trackSubscription(subscription: Subscription)

    fun trackDamageType(damageType: String)

    fun tripPaused(trip: Trip)

    fun tripResumed(trip: Trip)

    fun tripEndedVirtually(stationId: String)

    fun logTiming(elapsedMillis: Long, category: String, label: String)

    /**
     * Carries the same elapsed time, category and label as logTiming, plus the error text.
     */
    fun logError(elapsedMillis: Long, category: String, label: String, error: String)
}

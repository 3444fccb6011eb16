/*
 * Returns the FirebaseAnalytics instance for a context, so it can be injected where analytics is
 * needed.
 */
package no.talrebex.bysykkel.di

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Firebase Analytics provider
 */
class FirebaseAnalyticsProvider {
    fun provideFirebaseAnalytics(context: Context): FirebaseAnalytics {
        return FirebaseAnalytics.getInstance(context)
    }
}

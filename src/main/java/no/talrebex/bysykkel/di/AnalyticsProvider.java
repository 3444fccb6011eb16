/*
 * Hands the FirebaseAnalytics from FirebaseAnalyticsProvider to the object graph.
 * checkNotNullFromProvides throws NullPointerException if the module returns null, so no consumer
 * receives null.
 */
package no.talrebex.bysykkel.di;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Provides Firebase Analytics through {@link FirebaseAnalyticsProvider#provideFirebaseAnalytics}.
 */
public final class AnalyticsProvider {
  private AnalyticsProvider() {}

  public static FirebaseAnalytics provideAnalytics(FirebaseAnalyticsProvider module, Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideFirebaseAnalytics(context));
  }
}

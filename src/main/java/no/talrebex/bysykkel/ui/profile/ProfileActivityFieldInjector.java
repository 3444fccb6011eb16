/*
 * Static helper that stores the given Analytics in the activity's analytics field.
 */
package no.talrebex.bysykkel.ui.profile;

import no.talrebex.bysykkel.analytics.Analytics;

public final class ProfileActivityFieldInjector {
  public static void injectDependency(ProfileActivity activity, Analytics analytics) {
    activity.analytics = analytics;
  }
}

/*
 * Assigns the given Analytics to an ErrorActivity's analytics field, and nothing else.
 */
package no.talrebex.bysykkel.ui.error;

import no.talrebex.bysykkel.analytics.Analytics;

public final class ErrorActivityMembersInjector {
  public static void injectDependency(ErrorActivity activity, Analytics analytics) {
    activity.analytics = analytics;
  }
}

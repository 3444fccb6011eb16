/*
 * Fills MessagesFragment's lateinit analytics; reading it before this call throws
 * UninitializedPropertyAccessException.
 */
package no.talrebex.bysykkel.feature.messages;

import no.talrebex.bysykkel.analytics.Analytics;

/**
 * Sets the members of {@link MessagesFragment}.
 */
public final class MessagesFragmentMembersInjector {
  public static void injectAnalytics(MessagesFragment instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}

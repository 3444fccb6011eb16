package no.talrebex.bysykkel.ui.profile;

import no.talrebex.bysykkel.analytics.Analytics;

/**
 * The members injector the object graph names for {@link ProfileActivity}; it writes through
 * {@link ProfileActivityFieldInjector}.
 */
public final class ProfileActivity_MembersInjector {
  private ProfileActivity_MembersInjector() {}

  public static void injectAnalytics(ProfileActivity instance, Analytics analytics) {
    ProfileActivityFieldInjector.injectDependency(instance, analytics);
  }
}

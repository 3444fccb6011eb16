package no.talrebex.bysykkel.ui.error;

import no.talrebex.bysykkel.analytics.Analytics;

/**
 * The members injector the object graph names for {@link ErrorActivity}; it writes through
 * {@link ErrorActivityMembersInjector}.
 */
public final class ErrorActivity_MembersInjector {
  private ErrorActivity_MembersInjector() {}

  public static void injectAnalytics(ErrorActivity instance, Analytics analytics) {
    ErrorActivityMembersInjector.injectDependency(instance, analytics);
  }
}

/*
 * Static setters that assign a LocationConsentFragment's analytics and presenter fields, one per
 * method, in any order.
 */
package no.talrebex.bysykkel.ui.location;

import no.talrebex.bysykkel.analytics.Analytics;

public final class LocationConsentFragmentMembersInjector {
  public static void injectDependency(LocationConsentFragment fragment, Analytics analytics) {
    fragment.analytics = analytics;
  }

  public static void injectHelper(LocationConsentFragment fragment, ConsentPresenter presenter) {
    fragment.presenter = presenter;
  }
}

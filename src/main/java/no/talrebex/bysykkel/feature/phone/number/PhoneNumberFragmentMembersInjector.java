/*
 * Writes a PhoneNumberPresenter and an Analytics into the matching fields of a
 * PhoneNumberFragment. Each static method is one plain assignment without a null check, and the
 * class cannot be instantiated.
 */
package no.talrebex.bysykkel.feature.phone.number;

import no.talrebex.bysykkel.analytics.Analytics;
import no.talrebex.bysykkel.login.phone.mvp.PhoneNumberFragment;
import no.talrebex.bysykkel.login.phone.mvp.PhoneNumberPresenter;

/**
 * Writes the injected members of {@link PhoneNumberFragment}.
 */
public final class PhoneNumberFragmentMembersInjector {
  private PhoneNumberFragmentMembersInjector() {}

  public static void injectPresenter(PhoneNumberFragment instance, PhoneNumberPresenter value) {
    instance.presenter = value;
  }

  public static void injectAnalytics(PhoneNumberFragment instance, Analytics value) {
    instance.analytics = value;
  }
}

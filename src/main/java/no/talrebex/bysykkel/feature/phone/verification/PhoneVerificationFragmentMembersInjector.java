/*
 * Writes a OneTimeCodePresenter and an Analytics into a OneTimeCodeFragment's fields, one static
 * method per field. Values go in as passed, null included, and the private constructor forbids
 * instances.
 */
package no.talrebex.bysykkel.feature.phone.verification;

import no.talrebex.bysykkel.analytics.Analytics;
import no.talrebex.bysykkel.login.onetime.ui.OneTimeCodeFragment;
import no.talrebex.bysykkel.login.onetime.ui.OneTimeCodePresenter;

/**
 * Writes the injected members of {@link OneTimeCodeFragment}.
 */
public final class PhoneVerificationFragmentMembersInjector {
  private PhoneVerificationFragmentMembersInjector() {}

  public static void injectPresenter(OneTimeCodeFragment instance, OneTimeCodePresenter value) {
    instance.presenter = value;
  }

  public static void injectAnalytics(OneTimeCodeFragment instance, Analytics value) {
    instance.analytics = value;
  }
}

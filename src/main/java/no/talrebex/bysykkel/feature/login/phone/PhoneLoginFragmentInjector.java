package no.talrebex.bysykkel.feature.login.phone;

import no.talrebex.bysykkel.login.phone.mvp.PhoneNumberFragment;

/**
 * Injects the members of {@link PhoneNumberFragment}.
 */
public interface PhoneLoginFragmentInjector {
  void injectPhoneNumberFragment(PhoneNumberFragment fragment);
}

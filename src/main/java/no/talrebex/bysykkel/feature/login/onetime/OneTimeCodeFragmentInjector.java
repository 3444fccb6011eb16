package no.talrebex.bysykkel.feature.login.onetime;

import no.talrebex.bysykkel.login.onetime.ui.OneTimeCodeFragment;

/**
 * Injects the members of {@link OneTimeCodeFragment}.
 */
public interface OneTimeCodeFragmentInjector {
  void injectPhoneVerificationFragment(OneTimeCodeFragment fragment);
}

package no.talrebex.bysykkel.feature.login.onboarding;

import no.talrebex.bysykkel.onboarding.OnboardingFragment;

/**
 * Injects the members of {@link OnboardingFragment}.
 */
public interface LoginOnboardingFragmentInjector {
  void injectPhoneOnboardingFragment(OnboardingFragment fragment);
}

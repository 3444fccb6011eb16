package no.talrebex.bysykkel.ui.onboarding.profile;

/**
 * Injects the members of {@link OnboardingProfileFragment}.
 */
public interface OnboardingProfileFragmentInjector {
  void injectOnboardingProfileFragment(OnboardingProfileFragment fragment);
}

package no.talrebex.bysykkel.ui.onboarding;

// Signifies that OnboardingActivity is members-injected.
public interface OnboardingActivityInjector {
  /**
   * HiltOnboardingActivity.inject calls this at most once per instance.
   */
  void inject(OnboardingActivity onboardingActivity);
}

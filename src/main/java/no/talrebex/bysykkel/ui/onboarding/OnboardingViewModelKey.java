package no.talrebex.bysykkel.ui.onboarding;

/**
 * The view-model key the object graph names for OnboardingViewModel; it comes from {@link OnboardingViewModelKeyProvider}.
 */
public final class OnboardingViewModelKey {
  private OnboardingViewModelKey() {}

  public static String provide() {
    return OnboardingViewModelKeyProvider.getKey();
  }
}

/*
 * Returns the fully qualified OnboardingViewModel class name as a fixed string.
 */
package no.talrebex.bysykkel.ui.onboarding;

public final class OnboardingViewModelClassName {
  public static String getName() {
    return "no.talrebex.bysykkel.ui.onboarding.OnboardingViewModel";
  }
}

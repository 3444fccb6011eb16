/*
 * Puts an OnboardingPresenter into the presenter field of an OnboardingFragment by direct
 * assignment. The private constructor keeps the class static-only.
 */
package no.talrebex.bysykkel.feature.phone.onboarding;

import no.talrebex.bysykkel.onboarding.OnboardingFragment;
import no.talrebex.bysykkel.onboarding.OnboardingPresenter;

/**
 * Writes the injected members of {@link OnboardingFragment}.
 */
public final class PhoneOnboardingFragmentMembersInjector {
  private PhoneOnboardingFragmentMembersInjector() {}

  public static void injectPresenter(OnboardingFragment instance, OnboardingPresenter value) {
    instance.presenter = value;
  }
}

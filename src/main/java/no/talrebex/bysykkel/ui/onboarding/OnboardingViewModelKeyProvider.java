/*
 * Provides the OnboardingViewModel class name as a key string; get() delegates to the static
 * getKey(), which null-checks it.
 */
package no.talrebex.bysykkel.ui.onboarding;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OnboardingViewModelKeyProvider implements Provider {
  public static String getKey() {
    return Preconditions.checkNotNullFromProvides(OnboardingViewModelClassName.getName());
  }

  @Override
  public String get() {
    return getKey();
  }
}

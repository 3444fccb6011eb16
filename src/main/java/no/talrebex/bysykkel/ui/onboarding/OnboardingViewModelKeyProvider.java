package no.talrebex.bysykkel.ui.onboarding;

import f.b.d_2;

import h.a.a;

public final class OnboardingViewModelKeyProvider implements a {
  public static String getKey() {
    // The key is built from the class name string, so both change together.
    return d_2.d(OnboardingViewModelClassName.getName());
  }
}

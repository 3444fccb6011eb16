package no.talrebex.bysykkel.ui.onboarding.beforeyouproceed;

import f.b.d_2;

import h.a.a;

public final class BeforeYouProceedViewModelKeyProvider implements a {
  public static String getKey() {
    // Depends on the name string; editing that string changes the key.
    return d_2.d(BeforeYouProceedViewModelClassName.getName());
  }
}

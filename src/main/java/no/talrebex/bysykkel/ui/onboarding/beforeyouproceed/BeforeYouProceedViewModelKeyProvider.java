/*
 * Supplies BeforeYouProceedViewModel's class name as a key; the instance get() returns the same
 * null-checked string as the static getKey().
 */
package no.talrebex.bysykkel.ui.onboarding.beforeyouproceed;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BeforeYouProceedViewModelKeyProvider implements Provider {
  public static String getKey() {
    return Preconditions.checkNotNullFromProvides(BeforeYouProceedViewModelClassName.getName());
  }

  @Override
  public String get() {
    return getKey();
  }
}

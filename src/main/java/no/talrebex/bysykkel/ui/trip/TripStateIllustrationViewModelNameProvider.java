/*
 * Exposes the illustration view-model name as a javax.inject.Provider. get() delegates to the
 * static viewModelName(), which passes the fixed string through Dagger's null check, so a null
 * result would throw.
 */
package no.talrebex.bysykkel.ui.trip;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TripStateIllustrationViewModelNameProvider implements Provider {
  /**
   * Passes the name through Preconditions.checkNotNullFromProvides; TripStateIllustrationViewModelName holds the string.
   */
  public static String viewModelName() {
    return Preconditions.checkNotNullFromProvides(TripStateIllustrationViewModelName.viewModelName());
  }

  @Override
  public String get() {
    return viewModelName();
  }
}

/*
 * Exposes the summary view-model name as a javax.inject.Provider. get() delegates to the static
 * viewModelName(), which passes the fixed string through Dagger's null check, so a null result
 * would throw.
 */
package no.talrebex.bysykkel.ui.trip;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TripStateSummaryViewModelNameProvider implements Provider {
  /**
   * Passes the name through Preconditions.checkNotNullFromProvides; TripStateSummaryViewModelName holds the string.
   */
  public static String viewModelName() {
    return Preconditions.checkNotNullFromProvides(TripStateSummaryViewModelName.viewModelName());
  }

  @Override
  public String get() {
    return viewModelName();
  }
}

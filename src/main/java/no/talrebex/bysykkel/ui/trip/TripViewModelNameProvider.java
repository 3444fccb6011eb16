package no.talrebex.bysykkel.ui.trip;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TripViewModelNameProvider implements Provider {
  /**
   * Passes the name through Preconditions.checkNotNullFromProvides; TripViewModelName holds the string.
   */
  public static String viewModelName() {
    return Preconditions.checkNotNullFromProvides(TripViewModelName.viewModelName());
  }

  @Override
  public String get() {
    return viewModelName();
  }
}

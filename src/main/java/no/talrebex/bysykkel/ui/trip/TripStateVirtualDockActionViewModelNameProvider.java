/*
 * Exposes the virtual dock action view-model name as a javax.inject.Provider. get() delegates to
 * the static viewModelName(), which passes the fixed string through Dagger's null check, so a null
 * result would throw.
 */
package no.talrebex.bysykkel.ui.trip;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TripStateVirtualDockActionViewModelNameProvider implements Provider {
  /**
   * Passes the name through Preconditions.checkNotNullFromProvides; TripStateVirtualDockActionViewModelName holds the string.
   */
  public static String viewModelName() {
    return Preconditions.checkNotNullFromProvides(TripStateVirtualDockActionViewModelName.viewModelName());
  }

  @Override
  public String get() {
    return viewModelName();
  }
}

/*
 * Supplies the view-model key from TripStateStartingViewModelNames. checkNotNullFromProvides
 * rejects null, and get delegates to the static method.
 */
package no.talrebex.bysykkel.ui.trip;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TripStateStartingViewModelKeyProvider implements Provider {
    public static String getViewModelKey() {
        return Preconditions.checkNotNullFromProvides(TripStateStartingViewModelNames.getViewModelClassName());
    }

  @Override
  public String get() {
    return getViewModelKey();
  }
}

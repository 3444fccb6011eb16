/*
 * Supplies the view-model key string from TripStatePhysicalDockActionViewModelNames.
 * checkNotNullFromProvides rejects null, and get delegates to the static method.
 */
package no.talrebex.bysykkel.ui.trip;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TripStatePhysicalDockActionViewModelKeyProvider implements Provider {
    public static String getViewModelKey() {
        return Preconditions.checkNotNullFromProvides(TripStatePhysicalDockActionViewModelNames.getViewModelClassName());
    }

  @Override
  public String get() {
    return getViewModelKey();
  }
}

/*
 * Supplies the view-model key string from StationsListViewModelNames. checkNotNullFromProvides
 * fails on null, and get delegates to the static method.
 */
package no.talrebex.bysykkel.ui.station.list;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StationsListViewModelKeyProvider implements Provider {
    public static String getViewModelKey() {
        return Preconditions.checkNotNullFromProvides(StationsListViewModelNames.getViewModelClassName());
    }

  @Override
  public String get() {
    return getViewModelKey();
  }
}

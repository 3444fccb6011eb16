package no.talrebex.bysykkel.ui.profile.payments;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A string key mapped from InvoicesViewModel.
 */
public final class InvoicesViewModelKey implements Provider {
  /**
   * Key comes from Preconditions.checkNotNullFromProvides over the InvoicesViewModelName string.
   */
  public static String getViewModelKey() {
    return Preconditions.checkNotNullFromProvides(InvoicesViewModelName.getViewModelClassName());
  }


  @Override
  public String get() {
    return getViewModelKey();
  }
}

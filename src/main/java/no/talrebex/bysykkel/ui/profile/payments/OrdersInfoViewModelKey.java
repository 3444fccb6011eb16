package no.talrebex.bysykkel.ui.profile.payments;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A string key mapped from OrdersInfoViewModel.
 */
public final class OrdersInfoViewModelKey implements Provider {
  /**
   * Key is Preconditions.checkNotNullFromProvides applied to the OrdersInfoViewModelName class name.
   */
  public static String getViewModelKey() {
    return Preconditions.checkNotNullFromProvides(OrdersInfoViewModelName.getViewModelClassName());
  }


  @Override
  public String get() {
    return getViewModelKey();
  }
}

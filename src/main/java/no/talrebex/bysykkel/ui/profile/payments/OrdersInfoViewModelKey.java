package no.talrebex.bysykkel.ui.profile.payments;

import f.b.d_2;

import h.a.a;

/**
 * A string key mapped from OrdersInfoViewModel.
 */
public final class OrdersInfoViewModelKey implements a {
  /**
   * Key is d_2.d applied to the OrdersInfoViewModelName class name.
   */
  public static String getViewModelKey() {
    return d_2.d(OrdersInfoViewModelName.getViewModelClassName());
  }
}

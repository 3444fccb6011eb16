/*
 * Returns the fully qualified class name that OrdersInfoViewModelKey serves as its key.
 */
package no.talrebex.bysykkel.ui.profile.payments;

public final class OrdersInfoViewModelName {
  public static String getViewModelClassName() {
    return "no.talrebex.bysykkel.ui.profile.payments.OrdersInfoViewModel";
  }
}

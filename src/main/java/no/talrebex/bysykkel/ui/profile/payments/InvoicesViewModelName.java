/*
 * Returns the fully qualified class name that InvoicesViewModelKey serves as its key.
 */
package no.talrebex.bysykkel.ui.profile.payments;

public final class InvoicesViewModelName {
  public static String getViewModelClassName() {
    return "no.talrebex.bysykkel.ui.profile.payments.InvoicesViewModel";
  }
}

package no.talrebex.bysykkel.ui.profile.payments;

import f.b.d_2;

import h.a.a;

/**
 * A string key mapped from InvoicesViewModel.
 */
public final class InvoicesViewModelKey implements a {
  /**
   * Key comes from d_2.d over the InvoicesViewModelName string.
   */
  public static String getViewModelKey() {
    return d_2.d(InvoicesViewModelName.getViewModelClassName());
  }
}

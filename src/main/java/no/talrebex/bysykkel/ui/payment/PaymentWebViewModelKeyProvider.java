package no.talrebex.bysykkel.ui.payment;

import h.a.a;

import f.b.d_2;

public final class PaymentWebViewModelKeyProvider
    implements a {
  /**
   * The key follows PaymentWebViewModelName, so changing that string changes this key.
   */
  public static String getClassKey() {
    return d_2.d(PaymentWebViewModelName.getClassName());
  }
}

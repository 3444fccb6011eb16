/*
 * Returns one fixed, fully qualified class-name string.
 */
package no.talrebex.bysykkel.ui.payment;

public final class PaymentWebViewModelName {
  public static String getClassName() {
    return "no.talrebex.bysykkel.ui.payment.PaymentWebViewModel";
  }
}

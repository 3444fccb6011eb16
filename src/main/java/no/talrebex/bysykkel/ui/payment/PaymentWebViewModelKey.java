package no.talrebex.bysykkel.ui.payment;

/**
 * The view-model key the object graph names for PaymentWebViewModel; it comes from {@link PaymentWebViewModelKeyProvider}.
 */
public final class PaymentWebViewModelKey {
  private PaymentWebViewModelKey() {}

  public static String provide() {
    return PaymentWebViewModelKeyProvider.getClassKey();
  }
}

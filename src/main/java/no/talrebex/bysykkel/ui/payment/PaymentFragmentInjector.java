package no.talrebex.bysykkel.ui.payment;

/**
 * BasePaymentFragment casts the generatedComponent() result to this type.
 */
public interface PaymentFragmentInjector {
  void inject(PaymentWebFragment fragment);
}

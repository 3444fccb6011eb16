/*
 * Supplies the ViewModel class-name key from PaymentWebViewModelName; checkNotNullFromProvides
 * throws if that name is null.
 */
package no.talrebex.bysykkel.ui.payment;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class PaymentWebViewModelKeyProvider
    implements Provider {
  public static String getClassKey() {
    return Preconditions.checkNotNullFromProvides(PaymentWebViewModelName.getClassName());
  }

  @Override
  public String get() {
    return getClassKey();
  }
}

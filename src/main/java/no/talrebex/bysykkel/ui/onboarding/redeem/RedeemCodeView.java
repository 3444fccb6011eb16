package no.talrebex.bysykkel.ui.onboarding.redeem;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import no.talrebex.bysykkel.model.Product;

/**
 * The redeem-code screen as RedeemCodePresenter drives it. It is Java so that the fragment's own
 * getContext() serves as the context the presenter reads for error texts.
 */
public interface RedeemCodeView {
  void showLoading();

  void showError(@NonNull String errMsg);

  void onCodeValidated(@NonNull String redeemCode, @NonNull Product product);

  void hideError();

  void enableSubmit();

  void disableSubmit();

  @Nullable
  Context getContext();
}

package no.talrebex.bysykkel.ui.onboarding.redeem;

/**
 * Writes the injected members of {@link RedeemCodeFragment}.
 */
public final class RedeemCodeFragmentMembersInjector {
  private RedeemCodeFragmentMembersInjector() {}

  public static void injectPresenter(RedeemCodeFragment instance, RedeemCodePresenterContract value) {
    instance.presenter = value;
  }
}

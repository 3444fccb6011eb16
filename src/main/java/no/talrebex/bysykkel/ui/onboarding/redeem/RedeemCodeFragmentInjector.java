package no.talrebex.bysykkel.ui.onboarding.redeem;

/**
 * Injects the members of {@link RedeemCodeFragment}.
 */
public interface RedeemCodeFragmentInjector {
  void injectRedeemCodeFragment(RedeemCodeFragment fragment);
}

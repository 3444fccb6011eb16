package no.talrebex.bysykkel.ui.onboarding.redeem;

/**
 * Injects the members of {@link ValidCodeFragment}.
 */
public interface RedeemFragmentInjector {
  void inject(ValidCodeFragment fragment);
}

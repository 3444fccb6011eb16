package no.talrebex.bysykkel.ui.onboarding.beforeyouproceed;

// Signifies that BeforeYouProceedFragment is members-injected.
public interface BeforeYouProceedFragmentInjector {
  /**
   * HiltBeforeYouProceedFragment.inject calls this at most once per fragment.
   */
  void inject(BeforeYouProceedFragment beforeYouProceedFragment);
}

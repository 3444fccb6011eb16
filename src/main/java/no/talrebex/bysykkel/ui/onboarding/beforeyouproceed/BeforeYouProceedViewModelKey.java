package no.talrebex.bysykkel.ui.onboarding.beforeyouproceed;

/**
 * The view-model key the object graph names for BeforeYouProceedViewModel; it comes from {@link BeforeYouProceedViewModelKeyProvider}.
 */
public final class BeforeYouProceedViewModelKey {
  private BeforeYouProceedViewModelKey() {}

  public static String provide() {
    return BeforeYouProceedViewModelKeyProvider.getKey();
  }
}

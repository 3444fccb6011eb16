/*
 * Static setter that stores the injected onboarding presenter on the fragment.
 */
package no.talrebex.bysykkel.ui.onboarding.products;

/**
 * Writes the injected members of {@link ProductsOnboardingFragment}.
 */
public final class ProductsOnboardingFragmentMembersInjector {
  private ProductsOnboardingFragmentMembersInjector() {}

  public static void injectPresenter(ProductsOnboardingFragment instance, OnboardingPresenter value) {
    // Writes the field directly, with no null check.
    instance.presenter = value;
  }
}

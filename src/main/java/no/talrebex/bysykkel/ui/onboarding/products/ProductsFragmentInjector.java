package no.talrebex.bysykkel.ui.onboarding.products;

/**
 * Injects the members of {@link ProductsOnboardingFragment}.
 */
public interface ProductsFragmentInjector {
  void injectProductsOnboardingFragment(ProductsOnboardingFragment fragment);
}

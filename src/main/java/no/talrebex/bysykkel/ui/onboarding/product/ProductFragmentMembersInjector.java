package no.talrebex.bysykkel.ui.onboarding.product;

/**
 * Sets the members of {@link ProductFragment}.
 */
public final class ProductFragmentMembersInjector {
  public static void injectPresenter(ProductFragment instance, ProductPresenter presenter) {
    instance.presenter = presenter;
  }
}

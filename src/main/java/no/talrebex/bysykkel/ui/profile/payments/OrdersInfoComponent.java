package no.talrebex.bysykkel.ui.profile.payments;

public interface OrdersInfoComponent {
  /**
   * OrdersInfoFragmentBase casts generatedComponent() to this type to inject.
   */
  void injectOrdersInfoFragment(OrdersInfoFragment fragment);
}

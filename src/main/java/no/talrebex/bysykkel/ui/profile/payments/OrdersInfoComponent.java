package no.talrebex.bysykkel.ui.profile.payments;

public interface OrdersInfoComponent {
  /**
   * OrdersInfoFragmentBase casts O() to this type to inject.
   */
  void injectOrdersInfoFragment(OrdersInfoFragment fragment);
}

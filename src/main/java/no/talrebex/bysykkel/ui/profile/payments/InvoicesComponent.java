package no.talrebex.bysykkel.ui.profile.payments;

public interface InvoicesComponent {
  /**
   * Target of the cast on O() in InvoicesFragmentBase.
   */
  void injectInvoicesFragment(InvoicesFragment fragment);
}

package no.talrebex.bysykkel.ui.profile.payments;

public interface InvoicesComponent {
  /**
   * Target of the cast on generatedComponent() in InvoicesFragmentBase.
   */
  void injectInvoicesFragment(InvoicesFragment fragment);
}

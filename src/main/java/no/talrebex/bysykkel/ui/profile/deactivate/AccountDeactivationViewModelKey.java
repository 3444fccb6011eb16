package no.talrebex.bysykkel.ui.profile.deactivate;

/**
 * The view-model key the object graph names for AccountDeactivationViewModel; it comes from {@link AccountDeactivationViewModelKeyProvider}.
 */
public final class AccountDeactivationViewModelKey {
  private AccountDeactivationViewModelKey() {}

  public static String provide() {
    return AccountDeactivationViewModelKeyProvider.getClassKey();
  }
}

/*
 * Returns one fixed, fully qualified class-name string, unchanged on every call.
 */
package no.talrebex.bysykkel.ui.profile.deactivate;

public final class AccountDeactivationViewModelName {
  public static String getClassName() {
    return "no.talrebex.bysykkel.ui.profile.deactivate.AccountDeactivationViewModel";
  }
}

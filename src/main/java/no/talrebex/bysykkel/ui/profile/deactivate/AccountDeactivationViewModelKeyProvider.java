package no.talrebex.bysykkel.ui.profile.deactivate;

import f.b.d_2;

import h.a.a;

public final class AccountDeactivationViewModelKeyProvider
    implements a {
  /**
   * The key follows AccountDeactivationViewModelName, so changing that string changes this key.
   */
  public static String getClassKey() {
    return d_2.d(AccountDeactivationViewModelName.getClassName());
  }
}

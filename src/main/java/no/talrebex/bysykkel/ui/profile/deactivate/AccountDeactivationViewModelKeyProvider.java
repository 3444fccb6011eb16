/*
 * Supplies the ViewModel class-name key from AccountDeactivationViewModelName.
 * checkNotNullFromProvides throws if that name is null.
 */
package no.talrebex.bysykkel.ui.profile.deactivate;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AccountDeactivationViewModelKeyProvider
    implements Provider {
  public static String getClassKey() {
    return Preconditions.checkNotNullFromProvides(AccountDeactivationViewModelName.getClassName());
  }

  @Override
  public String get() {
    return getClassKey();
  }
}

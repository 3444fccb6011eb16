package no.talrebex.bysykkel.ui.profile.edit;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A string key mapped from ProfileEditViewModel.
 */
public final class ProfileEditViewModelKey implements Provider {
  /**
   * Runs the ProfileEditViewModelName class name through Preconditions.checkNotNullFromProvides.
   */
  public static String getViewModelKey() {
    return Preconditions.checkNotNullFromProvides(ProfileEditViewModelName.getViewModelClassName());
  }


  @Override
  public String get() {
    return getViewModelKey();
  }
}

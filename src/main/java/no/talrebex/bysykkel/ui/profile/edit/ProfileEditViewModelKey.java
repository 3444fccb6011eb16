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

  /**
   * The name the object graph calls this key by.
   */
  public static String provide() {
    return getViewModelKey();
  }

  @Override
  public String get() {
    return getViewModelKey();
  }
}

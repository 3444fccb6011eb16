package no.talrebex.bysykkel.ui.profile.edit;

import f.b.d_2;

import h.a.a;

/**
 * A string key mapped from ProfileEditViewModel.
 */
public final class ProfileEditViewModelKey implements a {
  /**
   * Runs the ProfileEditViewModelName class name through d_2.d.
   */
  public static String getViewModelKey() {
    return d_2.d(ProfileEditViewModelName.getViewModelClassName());
  }
}

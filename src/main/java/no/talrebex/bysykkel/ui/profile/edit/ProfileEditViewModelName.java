/*
 * Returns the fully qualified class name that ProfileEditViewModelKey serves as its key.
 */
package no.talrebex.bysykkel.ui.profile.edit;

public final class ProfileEditViewModelName {
  public static String getViewModelClassName() {
    return "no.talrebex.bysykkel.ui.profile.edit.ProfileEditViewModel";
  }
}

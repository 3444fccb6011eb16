package no.talrebex.bysykkel.ui.profile.edit;

public interface ProfileEditComponent {
  /**
   * The object generatedComponent() returns is cast to this type to inject.
   */
  void injectProfileEditFragment(ProfileEditFragment fragment);
}

package no.talrebex.bysykkel.ui.profile;

/**
 * BaseProfileActivity casts the generatedComponent() result to this type.
 */
public interface ProfileActivityInjector {
  void inject(ProfileActivity activity);
}

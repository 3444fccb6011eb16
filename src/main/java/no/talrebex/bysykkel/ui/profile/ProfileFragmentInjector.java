package no.talrebex.bysykkel.ui.profile;

/**
 * BaseProfileFragment casts the generatedComponent() result to this type.
 */
public interface ProfileFragmentInjector {
  void inject(no.talrebex.bysykkel.ui.profile.ProfileFragment fragment);
}

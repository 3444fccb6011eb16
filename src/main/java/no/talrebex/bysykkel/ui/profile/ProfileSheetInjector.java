package no.talrebex.bysykkel.ui.profile;

/**
 * BaseProfileSheetFragment casts the generatedComponent() result to this type.
 */
public interface ProfileSheetInjector {
  void inject(ProfileSheetFragment fragment);
}

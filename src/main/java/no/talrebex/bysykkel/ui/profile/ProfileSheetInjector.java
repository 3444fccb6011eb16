package no.talrebex.bysykkel.ui.profile;

/**
 * BaseProfileSheetFragment casts the O() result to this type.
 */
public interface ProfileSheetInjector {
  void inject(ProfileSheetFragment fragment);
}

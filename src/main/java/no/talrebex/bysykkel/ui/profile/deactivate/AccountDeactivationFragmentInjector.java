package no.talrebex.bysykkel.ui.profile.deactivate;

/**
 * BaseAccountDeactivationFragment casts the generatedComponent() result to this type.
 */
public interface AccountDeactivationFragmentInjector {
  void inject(AccountDeactivationFragment fragment);
}

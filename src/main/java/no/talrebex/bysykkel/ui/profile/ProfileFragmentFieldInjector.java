/*
 * Static helper that assigns the given ProfilePresenter to the fragment's presenter field.
 */
package no.talrebex.bysykkel.ui.profile;

public final class ProfileFragmentFieldInjector {
  public static void injectViewModelFactory(no.talrebex.bysykkel.ui.profile.ProfileFragment fragment, ProfilePresenter viewModel) {
    fragment.presenter = viewModel;
  }
}

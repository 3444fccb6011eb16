package no.talrebex.bysykkel.ui.profile;

/**
 * The members injector the object graph names for {@link ProfileFragment}; it writes through
 * {@link ProfileFragmentFieldInjector}.
 */
public final class ProfileFragmentMembersInjector {
  private ProfileFragmentMembersInjector() {}

  public static void injectPresenter(ProfileFragment instance, ProfilePresenter presenter) {
    ProfileFragmentFieldInjector.injectViewModelFactory(instance, presenter);
  }
}

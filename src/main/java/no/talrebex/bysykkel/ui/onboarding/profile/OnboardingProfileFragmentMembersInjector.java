package no.talrebex.bysykkel.ui.onboarding.profile;

/**
 * Writes the injected members of {@link OnboardingProfileFragment}.
 */
public final class OnboardingProfileFragmentMembersInjector {
  private OnboardingProfileFragmentMembersInjector() {}

  public static void injectPresenter(OnboardingProfileFragment instance, ProfileDataView value) {
    instance.presenter = value;
  }
}

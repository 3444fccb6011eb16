package no.talrebex.bysykkel;

import no.talrebex.bysykkel.ui.error.ErrorActivity;
import no.talrebex.bysykkel.ui.location.LocationConsentActivity;
import no.talrebex.bysykkel.ui.main.MainActivity;
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity;
import no.talrebex.bysykkel.ui.profile.ProfileActivity;

/**
 * Base of the activity component: the entry points aggregated in {@link BaseActivity}. The
 * component implements each activity's entry point as inject&lt;Activity&gt;, so the inject
 * methods of the entry-point interfaces forward to those.
 */
public abstract class AppActivityComponent extends BaseActivity {
  public abstract void injectErrorActivity(ErrorActivity activity);

  public abstract void injectLocationConsentActivity(LocationConsentActivity activity);

  public abstract void injectMainActivity(MainActivity activity);

  public abstract void injectOnboardingActivity(OnboardingActivity activity);

  public abstract void injectProfileActivity(ProfileActivity activity);

  @Override
  public void inject(ErrorActivity errorActivity) {
    injectErrorActivity(errorActivity);
  }

  @Override
  public void inject(LocationConsentActivity locationConsentActivity) {
    injectLocationConsentActivity(locationConsentActivity);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(OnboardingActivity onboardingActivity) {
    injectOnboardingActivity(onboardingActivity);
  }

  @Override
  public void inject(ProfileActivity activity) {
    injectProfileActivity(activity);
  }
}

package no.talrebex.bysykkel.ui.profile;

import android.content.SharedPreferences;

import no.talrebex.bysykkel.analytics.Analytics;

/**
 * The members injector the object graph names for the account screen ({@link ProfileFragment2});
 * it writes through {@link ProfileSheetFieldInjector}.
 */
public final class ProfileSettingsFragmentMembersInjector {
  private ProfileSettingsFragmentMembersInjector() {}

  public static void injectPresenter(ProfileFragment2 instance, ProfileActions presenter) {
    ProfileSheetFieldInjector.injectViewModelFactory(instance, presenter);
  }

  public static void injectAnalytics(ProfileFragment2 instance, Analytics analytics) {
    ProfileSheetFieldInjector.injectRepository(instance, analytics);
  }

  public static void injectPreferences(ProfileFragment2 instance, SharedPreferences preferences) {
    ProfileSheetFieldInjector.injectPreferences(instance, preferences);
  }
}

package no.talrebex.bysykkel.ui.profile;

import android.content.SharedPreferences;

import no.talrebex.bysykkel.analytics.Analytics;

/**
 * Each method stores its argument, unchecked, in one package-visible field of the fragment.
 */
public final class ProfileSheetFieldInjector {
  public static void injectRepository(ProfileFragment2 fragment,
      Analytics analytics) {
    fragment.analytics = analytics;
  }

  public static void injectViewModelFactory(ProfileFragment2 fragment, ProfileActions viewModel) {
    fragment.presenter = viewModel;
  }

  public static void injectPreferences(ProfileFragment2 fragment, SharedPreferences prefs) {
    fragment.preferences = prefs;
  }
}

/*
 * Static setters for ProfileSheetFragment. Each one writes exactly one field (analytics, presenter
 * or preferences) from its argument, can be called on its own, and does no null check.
 */
package no.talrebex.bysykkel.ui.profile;

import android.content.SharedPreferences;

import no.talrebex.bysykkel.analytics.Analytics;

public final class ProfileSheetFieldInjector {
  public static void injectRepository(ProfileSheetFragment fragment,
      Analytics analytics) {
    fragment.analytics = analytics;
  }

  public static void injectViewModelFactory(ProfileSheetFragment fragment, ProfileActions viewModel) {
    fragment.presenter = viewModel;
  }

  public static void injectPreferences(ProfileSheetFragment fragment, SharedPreferences prefs) {
    fragment.preferences = prefs;
  }
}

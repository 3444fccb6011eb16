package no.talrebex.bysykkel.ui.main;

import android.content.SharedPreferences;

import no.talrebex.bysykkel.analytics.Analytics;

/**
 * The members injector the object graph names for {@link MainActivity}; it writes through
 * {@link MainActivityMembersInjector}.
 */
public final class MainActivity_MembersInjector {
  private MainActivity_MembersInjector() {}

  public static void injectPresenter(MainActivity instance, MainContract presenter) {
    MainActivityMembersInjector.injectHelper(instance, presenter);
  }

  public static void injectAnalytics(MainActivity instance, Analytics analytics) {
    MainActivityMembersInjector.injectDependency(instance, analytics);
  }

  public static void injectPreferences(MainActivity instance, SharedPreferences sharedPreferences) {
    MainActivityMembersInjector.injectSharedPreferences(instance, sharedPreferences);
  }
}

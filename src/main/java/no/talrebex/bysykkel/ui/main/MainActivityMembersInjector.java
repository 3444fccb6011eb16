/*
 * Static setters that write MainActivity's analytics, presenter and sharedPreferences fields, one
 * each; they impose no call order, and a field whose setter never runs is left unchanged.
 */
package no.talrebex.bysykkel.ui.main;

import android.content.SharedPreferences;

import no.talrebex.bysykkel.analytics.Analytics;

public final class MainActivityMembersInjector {
  public static void injectDependency(MainActivity activity, Analytics analytics) {
    activity.analytics = analytics;
  }

  public static void injectHelper(MainActivity activity, MainContract presenter) {
    activity.presenter = presenter;
  }

  public static void injectSharedPreferences(MainActivity activity, SharedPreferences sharedPreferences) {
    activity.sharedPreferences = sharedPreferences;
  }
}

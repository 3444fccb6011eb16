/*
 * Sets the presenter, analytics and preferences fields of a StationsMapFragment, one static method
 * per field. Each method is a plain assignment with no null check. The private constructor allows
 * only static use.
 */
package no.talrebex.bysykkel.feature.map.stations;

import android.content.SharedPreferences;
import no.talrebex.bysykkel.analytics.Analytics;
import no.talrebex.bysykkel.map.marker.MapScreen;
import no.talrebex.bysykkel.map.marker.StationsMapFragment;

/**
 * Writes the injected members of {@link StationsMapFragment}.
 */
public final class StationsMapFragmentMembersInjector {
  private StationsMapFragmentMembersInjector() {}

  public static void injectPresenter(StationsMapFragment instance, MapScreen value) {
    instance.presenter = value;
  }

  public static void injectAnalytics(StationsMapFragment instance, Analytics value) {
    instance.analytics = value;
  }

  public static void injectPreferences(StationsMapFragment instance, SharedPreferences value) {
    instance.sharedPreferences = value;
  }
}

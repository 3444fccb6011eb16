/*
 * Holds typed references to the settings drawer's navigation view and its three switches. There is
 * no inflate method: callers pass an already inflated view to bind. bind looks up each switch by
 * id and throws if one is missing. The three getters expose the same switch fields under other
 * names.
 */
package no.talrebex.bysykkel.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.navigation.NavigationView;

import no.talrebex.bysykkel.trondheim.R;

public final class DrawerSettingsBinding {
  @NonNull
  private final NavigationView rootView;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final SwitchCompat switchCityLimits;

  @NonNull
  public final SwitchCompat switchShowUnlockDiagnostics;

  @NonNull
  public final SwitchCompat switchStationPolygons;

  private DrawerSettingsBinding(@NonNull NavigationView rootView,
      @NonNull NavigationView navigationView, @NonNull SwitchCompat switchCityLimits,
      @NonNull SwitchCompat switchShowUnlockDiagnostics,
      @NonNull SwitchCompat switchStationPolygons) {
    this.rootView = rootView;
    this.navigationView = navigationView;
    this.switchCityLimits = switchCityLimits;
    this.switchShowUnlockDiagnostics = switchShowUnlockDiagnostics;
    this.switchStationPolygons = switchStationPolygons;
  }

  /**
   * The names MainActivity uses for the three switches.
   */
  @NonNull
  public SwitchCompat getStationPolygonsToggle() {
    return switchStationPolygons;
  }

  @NonNull
  public SwitchCompat getCityLimitsToggle() {
    return switchCityLimits;
  }

  @NonNull
  public SwitchCompat getUnlockDiagnosticsToggle() {
    return switchShowUnlockDiagnostics;
  }

  @NonNull
  public static DrawerSettingsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // The passed view must itself be the NavigationView, otherwise the cast throws before any
      // switch is looked up.
      NavigationView navigationView = (NavigationView) rootView;

      // The lookup order is city limits, unlock diagnostics, then station polygons. The first
      // missing switch in that order is the one named in the error.
      id = R.id.switch_city_limits;
      SwitchCompat switchCityLimits = rootView.findViewById(id);
      if (switchCityLimits == null) {
        break missingId;
      }

      id = R.id.switch_show_unlock_diagnostics;
      SwitchCompat switchShowUnlockDiagnostics = rootView.findViewById(id);
      if (switchShowUnlockDiagnostics == null) {
        break missingId;
      }

      id = R.id.switch_station_polygons;
      SwitchCompat switchStationPolygons = rootView.findViewById(id);
      if (switchStationPolygons == null) {
        break missingId;
      }

      return new DrawerSettingsBinding((NavigationView) rootView, navigationView, switchCityLimits,
          switchShowUnlockDiagnostics, switchStationPolygons);
    }
    // Reached only when a lookup returned null, with id set to that switch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.plugins.localization;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

/** Takes the label language the app asks for; there are no labels to change. */
public final class LocalizationPlugin {

    public LocalizationPlugin(MapView mapView, MapboxMap mapboxMap, Style style) {
    }

    public void setMapLanguage(String language) {
    }

}

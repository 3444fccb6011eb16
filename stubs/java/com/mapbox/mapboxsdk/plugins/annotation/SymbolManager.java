// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

/** Keeps the symbols on a map (see AnnotationManager); symbol placement has nothing to draw. */
public class SymbolManager extends AnnotationManager<Symbol, SymbolOptions, OnSymbolClickListener> {

    public SymbolManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        super(mapView, mapboxMap, style);
    }

    public void setIconAllowOverlap(Boolean value) {
    }

    public void setIconIgnorePlacement(Boolean value) {
    }
}

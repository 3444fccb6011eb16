// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.Geometry;
import com.mapbox.mapboxsdk.geometry.LatLng;

/** One thing a manager put on the map, with its geometry (a Point for symbols and circles). */
public abstract class Annotation<T extends Geometry> {

    private final T geometry;

    protected Annotation(T geometry) {
        this.geometry = geometry;
    }

    public T getGeometry() {
        return geometry;
    }

    /** Whether a tap at this position hits it. */
    boolean isAt(LatLng latLng) {
        return false;
    }
}

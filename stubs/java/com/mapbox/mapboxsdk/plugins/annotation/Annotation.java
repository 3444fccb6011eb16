// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.Geometry;
import com.mapbox.mapboxsdk.geometry.LatLng;

/** One thing a manager put on the map: an id and a geometry (Point for symbols and circles). */
public abstract class Annotation<T extends Geometry> {

    private final long id;
    private T geometry;

    protected Annotation(long id, T geometry) {
        this.id = id;
        this.geometry = geometry;
    }

    public long getId() {
        return id;
    }

    public T getGeometry() {
        return geometry;
    }

    public void setGeometry(T geometry) {
        this.geometry = geometry;
    }

    /** Whether a tap at this position hits it. */
    boolean isAt(LatLng latLng) {
        return false;
    }
}

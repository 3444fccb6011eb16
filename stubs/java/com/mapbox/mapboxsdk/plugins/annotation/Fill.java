// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.Polygon;

/** A filled polygon; only that it is on the map is kept, since nothing reads its shape or colours. */
public class Fill extends Annotation<Polygon> {

    Fill() {
        super(null);
    }
}

// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

/** What FillManager.create makes a Fill from; the shape and colours go unread (see Fill). */
public class FillOptions extends Options<Fill> {

    public FillOptions withLatLngs(List<List<LatLng>> latLngs) {
        return this;
    }

    public FillOptions withFillColor(String fillColor) {
        return this;
    }

    public FillOptions withFillOutlineColor(String fillOutlineColor) {
        return this;
    }

    @Override
    Fill build() {
        return new Fill();
    }
}

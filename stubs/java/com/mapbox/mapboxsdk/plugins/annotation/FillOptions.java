// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

/** What FillManager.create makes a Fill from. */
public class FillOptions extends Options<Fill> {

    private List<List<LatLng>> latLngs;
    private String fillColor;
    private String fillOutlineColor;

    public FillOptions withLatLngs(List<List<LatLng>> latLngs) {
        this.latLngs = latLngs;
        return this;
    }

    public List<List<LatLng>> getLatLngs() {
        return latLngs;
    }

    public FillOptions withFillColor(String fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public String getFillColor() {
        return fillColor;
    }

    public FillOptions withFillOutlineColor(String fillOutlineColor) {
        this.fillOutlineColor = fillOutlineColor;
        return this;
    }

    public String getFillOutlineColor() {
        return fillOutlineColor;
    }

    @Override
    Fill build(long id) {
        return new Fill(id, this);
    }
}

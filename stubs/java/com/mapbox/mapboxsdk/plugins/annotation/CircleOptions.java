// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** What CircleManager.create makes a Circle from. */
public class CircleOptions extends Options<Circle> {

    private LatLng latLng;
    private String circleColor;
    private String circleStrokeColor;
    private Float circleStrokeWidth;

    public CircleOptions withLatLng(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public CircleOptions withCircleColor(String circleColor) {
        this.circleColor = circleColor;
        return this;
    }

    public String getCircleColor() {
        return circleColor;
    }

    /** The radius goes unread (see Circle). */
    public CircleOptions withCircleRadius(Float circleRadius) {
        return this;
    }

    public CircleOptions withCircleStrokeColor(String circleStrokeColor) {
        this.circleStrokeColor = circleStrokeColor;
        return this;
    }

    public String getCircleStrokeColor() {
        return circleStrokeColor;
    }

    public CircleOptions withCircleStrokeWidth(Float circleStrokeWidth) {
        this.circleStrokeWidth = circleStrokeWidth;
        return this;
    }

    public Float getCircleStrokeWidth() {
        return circleStrokeWidth;
    }

    @Override
    Circle build() {
        return new Circle(this);
    }
}

// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

/** A dot at one position; its colour is an "rgba(...)" string. The stroke is not kept: nothing reads it. */
public class Circle extends Annotation<Point> {

    private String circleColor;

    Circle(CircleOptions options) {
        super(Symbol.toPoint(options.getLatLng()));
        circleColor = options.getCircleColor();
    }

    public LatLng getLatLng() {
        Point point = getGeometry();
        return point == null ? null : new LatLng(point.latitude(), point.longitude());
    }

    public String getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(String circleColor) {
        this.circleColor = circleColor;
    }

    public void setCircleStrokeColor(String circleStrokeColor) {
    }

    public void setCircleStrokeWidth(Float circleStrokeWidth) {
    }

    @Override
    boolean isAt(LatLng latLng) {
        return latLng.equals(getLatLng());
    }
}

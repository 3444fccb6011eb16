// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

/** A dot at one position; colours are "rgba(...)" strings. */
public class Circle extends Annotation<Point> {

    private String circleColor;
    private Float circleRadius;
    private String circleStrokeColor;
    private Float circleStrokeWidth;

    Circle(long id, CircleOptions options) {
        super(id, Symbol.toPoint(options.getLatLng()));
        circleColor = options.getCircleColor();
        circleRadius = options.getCircleRadius();
        circleStrokeColor = options.getCircleStrokeColor();
        circleStrokeWidth = options.getCircleStrokeWidth();
    }

    public LatLng getLatLng() {
        Point point = getGeometry();
        return point == null ? null : new LatLng(point.latitude(), point.longitude());
    }

    public void setLatLng(LatLng latLng) {
        setGeometry(Symbol.toPoint(latLng));
    }

    public String getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(String circleColor) {
        this.circleColor = circleColor;
    }

    public Float getCircleRadius() {
        return circleRadius;
    }

    public String getCircleStrokeColor() {
        return circleStrokeColor;
    }

    public void setCircleStrokeColor(String circleStrokeColor) {
        this.circleStrokeColor = circleStrokeColor;
    }

    public Float getCircleStrokeWidth() {
        return circleStrokeWidth;
    }

    public void setCircleStrokeWidth(Float circleStrokeWidth) {
        this.circleStrokeWidth = circleStrokeWidth;
    }

    @Override
    boolean isAt(LatLng latLng) {
        return latLng.equals(getLatLng());
    }

    @Override
    public String toString() {
        return "Circle{id=" + getId() + ", latLng=" + getLatLng() + ", circleColor=" + circleColor + "}";
    }
}

// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

/** An icon with an optional text label at one position; only the icon and the text are kept. */
public class Symbol extends Annotation<Point> {

    private String iconImage;
    private String textField;

    Symbol(SymbolOptions options) {
        super(toPoint(options.getLatLng()));
        iconImage = options.getIconImage();
        textField = options.getTextField();
    }

    static Point toPoint(LatLng latLng) {
        return latLng == null ? null : Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude());
    }

    public LatLng getLatLng() {
        Point point = getGeometry();
        return point == null ? null : new LatLng(point.latitude(), point.longitude());
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public String getTextField() {
        return textField;
    }

    public void setTextField(String textField) {
        this.textField = textField;
    }

    public void setTextColor(String textColor) {
    }

    @Override
    boolean isAt(LatLng latLng) {
        return latLng.equals(getLatLng());
    }
}

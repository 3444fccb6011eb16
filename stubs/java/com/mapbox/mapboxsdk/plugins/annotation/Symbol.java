// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

/** An icon with an optional text label at one position; colours are "rgba(...)" strings. */
public class Symbol extends Annotation<Point> {

    private String iconImage;
    private String iconAnchor;
    private String textField;
    private String textColor;
    private String textAnchor;
    private Float textSize;
    private Float[] textOffset;

    Symbol(long id, SymbolOptions options) {
        super(id, toPoint(options.getLatLng()));
        iconImage = options.getIconImage();
        iconAnchor = options.getIconAnchor();
        textField = options.getTextField();
        textColor = options.getTextColor();
        textAnchor = options.getTextAnchor();
        textSize = options.getTextSize();
        textOffset = options.getTextOffset();
    }

    static Point toPoint(LatLng latLng) {
        return latLng == null ? null : Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude());
    }

    public LatLng getLatLng() {
        Point point = getGeometry();
        return point == null ? null : new LatLng(point.latitude(), point.longitude());
    }

    public void setLatLng(LatLng latLng) {
        setGeometry(toPoint(latLng));
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public String getIconAnchor() {
        return iconAnchor;
    }

    public String getTextField() {
        return textField;
    }

    public void setTextField(String textField) {
        this.textField = textField;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getTextAnchor() {
        return textAnchor;
    }

    public Float getTextSize() {
        return textSize;
    }

    public Float[] getTextOffset() {
        return textOffset;
    }

    @Override
    boolean isAt(LatLng latLng) {
        return latLng.equals(getLatLng());
    }

    @Override
    public String toString() {
        return "Symbol{id=" + getId() + ", latLng=" + getLatLng() + ", iconImage=" + iconImage + ", textField=" + textField + "}";
    }
}

// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** What SymbolManager.create makes a Symbol from; anchors, text size and offset go unread. */
public class SymbolOptions extends Options<Symbol> {

    private LatLng latLng;
    private String iconImage;
    private String textField;
    private String textColor;

    public SymbolOptions withLatLng(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public SymbolOptions withIconImage(String iconImage) {
        this.iconImage = iconImage;
        return this;
    }

    public String getIconImage() {
        return iconImage;
    }

    public SymbolOptions withIconAnchor(String iconAnchor) {
        return this;
    }

    public SymbolOptions withTextField(String textField) {
        this.textField = textField;
        return this;
    }

    public String getTextField() {
        return textField;
    }

    public SymbolOptions withTextColor(String textColor) {
        this.textColor = textColor;
        return this;
    }

    public String getTextColor() {
        return textColor;
    }

    public SymbolOptions withTextAnchor(String textAnchor) {
        return this;
    }

    public SymbolOptions withTextSize(Float textSize) {
        return this;
    }

    public SymbolOptions withTextOffset(Float[] textOffset) {
        return this;
    }

    @Override
    Symbol build() {
        return new Symbol(this);
    }
}

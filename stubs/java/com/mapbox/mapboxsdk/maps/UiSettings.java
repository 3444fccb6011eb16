// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.maps;

/** Takes the compass settings the app makes; nothing is drawn. */
public final class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean compassEnabled) {
    }

    public void setCompassGravity(int gravity) {
    }

    public void setCompassMargins(int left, int top, int right, int bottom) {
    }
}

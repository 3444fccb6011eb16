// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/** Makes the camera updates the app hands to MapboxMap.moveCamera / animateCamera. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Goes to the given position; values left unset in it keep the map's current ones. */
    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                CameraPosition current = mapboxMap.getCameraPosition();
                return new CameraPosition(
                    position.target != null ? position.target : current.target,
                    position.zoom >= 0 ? position.zoom : current.zoom,
                    position.tilt >= 0 ? position.tilt : current.tilt,
                    position.bearing >= 0 ? position.bearing : current.bearing,
                    position.padding != null ? position.padding : current.padding);
            }
        };
    }

    /** Keeps the target, bearing, tilt and padding; changes the zoom. */
    public static CameraUpdate zoomTo(final double zoom) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                return new CameraPosition.Builder(mapboxMap.getCameraPosition()).zoom(zoom).build();
            }
        };
    }
}

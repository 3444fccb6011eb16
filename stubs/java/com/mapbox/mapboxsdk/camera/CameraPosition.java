// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Where the camera looks. A value left unset in the Builder (target/padding null, zoom/bearing/tilt -1)
 * keeps the map's current value when the position is applied through CameraUpdateFactory.newCameraPosition.
 */
public final class CameraPosition {

    /** Where a new map starts: 0,0 at zoom 0, as an SDK map with no camera options. */
    public static final CameraPosition DEFAULT = new CameraPosition(new LatLng(0, 0), 0, 0, 0, new double[] {0, 0, 0, 0});

    public final LatLng target;
    public final double zoom;
    public final double tilt;
    public final double bearing;
    /** left, top, right, bottom in pixels */
    public final double[] padding;

    public CameraPosition(LatLng target, double zoom, double tilt, double bearing, double[] padding) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
        this.padding = padding;
    }

    public static final class Builder {
        private LatLng target;
        private double zoom = -1;
        private double tilt = -1;
        private double bearing = -1;
        private double[] padding;

        public Builder() {
        }

        public Builder(CameraPosition previous) {
            if (previous != null) {
                target = previous.target;
                zoom = previous.zoom;
                tilt = previous.tilt;
                bearing = previous.bearing;
                padding = previous.padding;
            }
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(double tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder bearing(double bearing) {
            this.bearing = bearing;
            return this;
        }

        public Builder padding(double left, double top, double right, double bottom) {
            this.padding = new double[] {left, top, right, bottom};
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing, padding);
        }
    }
}

// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.geometry;

import java.util.List;

/** The smallest latitude/longitude box around the points given to its Builder. */
public class LatLngBounds {

    private final double latNorth;
    private final double lonEast;
    private final double latSouth;
    private final double lonWest;

    LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    public LatLng getCenter() {
        return new LatLng((latNorth + latSouth) / 2, (lonEast + lonWest) / 2);
    }

    public boolean contains(LatLng latLng) {
        double lat = latLng.getLatitude();
        double lon = latLng.getLongitude();
        return lat <= latNorth && lat >= latSouth && lon <= lonEast && lon >= lonWest;
    }

    @Override
    public String toString() {
        return "N:" + latNorth + "; E:" + lonEast + "; S:" + latSouth + "; W:" + lonWest;
    }

    public static final class Builder {
        private double north = -90;
        private double south = 90;
        private double east = -180;
        private double west = 180;
        private int count;

        public Builder include(LatLng latLng) {
            north = Math.max(north, latLng.getLatitude());
            south = Math.min(south, latLng.getLatitude());
            east = Math.max(east, latLng.getLongitude());
            west = Math.min(west, latLng.getLongitude());
            count++;
            return this;
        }

        public Builder includes(List<LatLng> latLngs) {
            for (LatLng latLng : latLngs) {
                include(latLng);
            }
            return this;
        }

        /** Needs at least two points, like the SDK's builder. */
        public LatLngBounds build() {
            if (count < 2) {
                throw new IllegalStateException("Cannot create a LatLngBounds from " + count + " items");
            }
            return new LatLngBounds(north, east, south, west);
        }
    }
}

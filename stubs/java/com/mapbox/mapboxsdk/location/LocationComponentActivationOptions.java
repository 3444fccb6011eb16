// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.mapboxsdk.maps.Style;

/** What LocationComponent.activateLocationComponent is given; the component reads its location engine. */
public final class LocationComponentActivationOptions {

    private final LocationEngine locationEngine;

    private LocationComponentActivationOptions(Builder builder) {
        this.locationEngine = builder.locationEngine;
    }

    public static Builder builder(Context context, Style style) {
        return new Builder();
    }

    public LocationEngine locationEngine() {
        return locationEngine;
    }

    public static final class Builder {
        private LocationEngine locationEngine;

        Builder() {
        }

        public Builder locationEngine(LocationEngine locationEngine) {
            this.locationEngine = locationEngine;
            return this;
        }

        public LocationComponentActivationOptions build() {
            return new LocationComponentActivationOptions(this);
        }
    }
}

// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk;

import android.content.Context;

/** The SDK's entry point; no tiles are fetched, so neither the context nor the access token is kept. */
public final class Mapbox {

    private static Mapbox instance;

    private Mapbox() {
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox();
        }
        return instance;
    }
}

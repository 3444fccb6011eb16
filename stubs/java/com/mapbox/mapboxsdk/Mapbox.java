// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk;

import android.content.Context;

/** Holds the context the app starts the SDK with (no tiles are fetched, so the access token goes unused). */
public final class Mapbox {

    private static Mapbox instance;

    private final Context context;

    private Mapbox(Context context) {
        this.context = context;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox(context.getApplicationContext());
        }
        return instance;
    }

}

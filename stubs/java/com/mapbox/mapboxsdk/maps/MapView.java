// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty FrameLayout that owns one MapboxMap. getMapAsync hands that map to the callback on the main
 * looper, as the SDK does once its renderer is up. Nothing is drawn.
 */
public class MapView extends FrameLayout {

    private final MapboxMap mapboxMap = new MapboxMap(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(mapboxMap);
                }
            }
        });
    }

    /** Stand-in only (the SDK has no such getter): the map this view hands out, for tests. */
    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        destroyed = true;
        mapboxMap.onDestroy();
    }
}

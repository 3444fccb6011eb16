// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/** A loaded map style and the images the app added to it. No tiles are fetched. */
public class Style {

    private final Map<String, Bitmap> images = new HashMap<>();
    private boolean fullyLoaded;

    Style() {
    }

    public void addImage(String name, Bitmap image) {
        images.put(name, image);
    }

    public Bitmap getImage(String id) {
        return images.get(id);
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    void setLoaded(boolean loaded) {
        fullyLoaded = loaded;
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    /** The style's address goes unused: nothing is downloaded. */
    public static class Builder {
        public Builder fromUri(String uri) {
            return this;
        }
    }
}

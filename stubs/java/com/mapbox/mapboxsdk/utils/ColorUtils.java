// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.utils;

import android.graphics.Color;

import java.util.Locale;

/** Colour ints to the "rgba(r, g, b, a)" strings the annotation options take. */
public final class ColorUtils {

    private ColorUtils() {
    }

    public static String colorToRgbaString(int color) {
        return String.format(Locale.US, "rgba(%d, %d, %d, %s)",
            Color.red(color), Color.green(color), Color.blue(color),
            Float.toString(Color.alpha(color) / 255f));
    }
}

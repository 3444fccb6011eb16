// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.plugins.annotation;

/** What a manager makes an annotation from. */
public abstract class Options<T extends Annotation<?>> {

    abstract T build();
}

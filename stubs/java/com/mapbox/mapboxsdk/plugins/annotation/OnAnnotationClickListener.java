// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.plugins.annotation;

public interface OnAnnotationClickListener<T extends Annotation<?>> {

    /** True when the click is consumed: later listeners are not called. */
    boolean onAnnotationClick(T t);
}

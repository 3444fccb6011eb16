// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.plugins.annotation;

public interface OnSymbolClickListener extends OnAnnotationClickListener<Symbol> {
}

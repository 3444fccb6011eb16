// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the annotations the app creates, updates and deletes (in creation order)
 * and the click listeners it adds. It registers itself with its MapboxMap, so a test reaches it through
 * MapboxMap.getAnnotationManagers() and taps with click / clickAt (or MapboxMap.clickAnnotationAt).
 */
public abstract class AnnotationManager<T extends Annotation<?>, S extends Options<T>, U extends OnAnnotationClickListener<T>> {

    private final MapboxMap mapboxMap;
    private final List<T> annotations = new ArrayList<>();
    private final List<U> clickListeners = new CopyOnWriteArrayList<>();

    protected AnnotationManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        this.mapboxMap = mapboxMap;
        mapboxMap.getAnnotationManagers().add(this);
    }

    public T create(S options) {
        T annotation = options.build();
        annotations.add(annotation);
        return annotation;
    }

    public List<T> create(List<S> optionsList) {
        List<T> created = new ArrayList<>();
        for (S options : optionsList) {
            created.add(create(options));
        }
        return created;
    }

    /** Annotations are changed through their setters; there is nothing to redraw. */
    public void update(List<T> annotationList) {
    }

    public void delete(T annotation) {
        annotations.remove(annotation);
    }

    public void deleteAll() {
        annotations.clear();
    }

    public void addClickListener(U listener) {
        clickListeners.add(listener);
    }

    public void removeClickListener(U listener) {
        clickListeners.remove(listener);
    }

    /** Removes everything and leaves the map. */
    public void onDestroy() {
        annotations.clear();
        clickListeners.clear();
        mapboxMap.getAnnotationManagers().remove(this);
    }

    // ---- stand-in only: what tests read and do ----

    /** What is on the map now, oldest first. */
    public List<T> getAnnotationList() {
        return Collections.unmodifiableList(new ArrayList<>(annotations));
    }

    /** The newest annotation at this position, or null. */
    public T findAt(LatLng latLng) {
        for (int i = annotations.size() - 1; i >= 0; i--) {
            if (annotations.get(i).isAt(latLng)) {
                return annotations.get(i);
            }
        }
        return null;
    }

    /** A user's tap on this annotation: the click listeners in order until one consumes it. */
    public boolean click(T annotation) {
        for (U listener : clickListeners) {
            if (listener.onAnnotationClick(annotation)) {
                return true;
            }
        }
        return false;
    }

    /** A user's tap at this position: clicks the newest annotation there; false when none. */
    public boolean clickAt(LatLng latLng) {
        T annotation = findAt(latLng);
        return annotation != null && click(annotation);
    }
}

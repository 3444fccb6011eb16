// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.plugins.annotation.AnnotationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map the app draws on: it keeps the camera position, the style, the camera-move listeners, the
 * location component and the annotation managers made for it. Nothing is rendered.
 *
 * moveCamera and animateCamera set the position at once (an animation ends where it was going) and
 * tell the camera-move listeners on the main looper, as the SDK reports programmatic moves too. A test
 * stands in for the user with moveCameraByGesture (a pan or pinch) and clickAnnotationAt (a tap).
 */
public final class MapboxMap {

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<OnCameraMoveListener> cameraMoveListeners = new CopyOnWriteArrayList<>();
    private final List<Style.OnStyleLoaded> awaitingStyle = new ArrayList<>();
    private final List<AnnotationManager<?, ?, ?>> annotationManagers = new CopyOnWriteArrayList<>();
    private CameraPosition cameraPosition = CameraPosition.DEFAULT;
    private Style style;
    private LocationComponent locationComponent;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition(this);
        notifyCameraMoveLater();
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        cameraPosition = update.getCameraPosition(this);
        notifyCameraMoveLater();
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.add(listener);
    }

    public void removeOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.remove(listener);
    }

    /** Loads the style (nothing is downloaded) and calls back on the main looper. */
    public void setStyle(Style.Builder builder, final Style.OnStyleLoaded callback) {
        if (style != null) {
            style.setLoaded(false);
        }
        final Style newStyle = new Style();
        style = newStyle;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (style != newStyle || mapView.isDestroyed()) {
                    return;
                }
                newStyle.setLoaded(true);
                if (callback != null) {
                    callback.onStyleLoaded(newStyle);
                }
                List<Style.OnStyleLoaded> waiting = new ArrayList<>(awaitingStyle);
                awaitingStyle.clear();
                for (Style.OnStyleLoaded loaded : waiting) {
                    loaded.onStyleLoaded(newStyle);
                }
            }
        });
    }

    /** Calls back now when the style is loaded, else once it is. */
    public void getStyle(Style.OnStyleLoaded onStyleLoaded) {
        if (style != null && style.isFullyLoaded()) {
            onStyleLoaded.onStyleLoaded(style);
        } else {
            awaitingStyle.add(onStyleLoaded);
        }
    }

    public LocationComponent getLocationComponent() {
        if (locationComponent == null) {
            locationComponent = new LocationComponent(this);
        }
        return locationComponent;
    }

    // ---- stand-in only: what tests use to act as the user and to read what the app put on the map ----

    /** The annotation managers made for this map (symbols, circles, fills), oldest first. */
    public List<AnnotationManager<?, ?, ?>> getAnnotationManagers() {
        return annotationManagers;
    }

    /**
     * A user's pan or pinch: sets the camera and calls every camera-move listener now.
     */
    public void moveCameraByGesture(CameraUpdate update) {
        cameraPosition = update.getCameraPosition(this);
        notifyCameraMove();
    }

    /**
     * A user's tap on the symbol or circle at this position: the topmost manager (the newest) holding
     * one there calls its click listeners with it. False when nothing is there or no listener took it.
     */
    public boolean clickAnnotationAt(LatLng latLng) {
        for (int i = annotationManagers.size() - 1; i >= 0; i--) {
            AnnotationManager<?, ?, ?> manager = annotationManagers.get(i);
            if (manager.findAt(latLng) != null) {
                return manager.clickAt(latLng);
            }
        }
        return false;
    }

    // ---- internal ----

    private void notifyCameraMoveLater() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mapView.isDestroyed()) {
                    notifyCameraMove();
                }
            }
        });
    }

    private void notifyCameraMove() {
        for (OnCameraMoveListener listener : cameraMoveListeners) {
            listener.onCameraMove();
        }
    }

    void onDestroy() {
        if (locationComponent != null) {
            locationComponent.onDestroy();
        }
        cameraMoveListeners.clear();
        awaitingStyle.clear();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }
}

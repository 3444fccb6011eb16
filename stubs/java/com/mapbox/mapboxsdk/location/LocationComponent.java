// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.location;

import android.location.Location;
import android.os.Looper;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * The user's position on the map, fed by the real location engine it is activated with: while enabled it
 * takes the engine's fixes, keeps the last one, and in a tracking camera mode moves the map's camera to it.
 * Modes are the SDK's numbers: camera NONE 8, NONE_COMPASS 16, NONE_GPS 22, TRACKING 24, TRACKING_COMPASS 32,
 * TRACKING_GPS 34, TRACKING_GPS_NORTH 36; render NORMAL 18, COMPASS 4, GPS 8.
 */
public final class LocationComponent {

    private static final int CAMERA_MODE_NONE = 8;

    private final MapboxMap mapboxMap;
    private LocationComponentActivationOptions options;
    private boolean activated;
    private boolean enabled;
    private int cameraMode = CAMERA_MODE_NONE;
    private Location lastKnownLocation;

    private final LocationEngineCallback<LocationEngineResult> engineCallback =
        new LocationEngineCallback<LocationEngineResult>() {
            @Override
            public void onSuccess(LocationEngineResult result) {
                Location location = result == null ? null : result.getLastLocation();
                if (location != null && enabled) {
                    onLocation(location);
                }
            }

            @Override
            public void onFailure(Exception exception) {
            }
        };

    public LocationComponent(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        if (enabled) {
            stopUpdates();
        }
        this.options = options;
        activated = true;
        if (enabled) {
            startUpdates();
        }
    }

    public boolean isLocationComponentActivated() {
        return activated;
    }

    public void setLocationComponentEnabled(boolean enabled) {
        if (enabled == this.enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            startUpdates();
        } else {
            stopUpdates();
        }
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
        if (isTracking() && enabled && lastKnownLocation != null) {
            moveCameraTo(lastKnownLocation);
        }
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public void setRenderMode(int renderMode) {
    }

    public LocationEngine getLocationEngine() {
        return options == null ? null : options.locationEngine();
    }

    /** Stops taking fixes (the map view calls this when it is destroyed). */
    public void onDestroy() {
        stopUpdates();
    }

    private void startUpdates() {
        LocationEngine engine = getLocationEngine();
        if (engine == null) {
            return;
        }
        LocationEngineRequest request = new LocationEngineRequest.Builder(1000L)
            .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
            .setFastestInterval(1000L)
            .build();
        engine.requestLocationUpdates(request, engineCallback, Looper.getMainLooper());
        engine.getLastLocation(engineCallback);
    }

    private void stopUpdates() {
        LocationEngine engine = getLocationEngine();
        if (engine != null) {
            engine.removeLocationUpdates(engineCallback);
        }
    }

    private void onLocation(Location location) {
        lastKnownLocation = location;
        if (isTracking()) {
            moveCameraTo(location);
        }
    }

    private boolean isTracking() {
        return cameraMode == 24 || cameraMode == 32 || cameraMode == 34 || cameraMode == 36;
    }

    private void moveCameraTo(Location location) {
        mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(
            new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).build()));
    }
}

/*
 * Contract for the map screen's presenter. The view drives it with lifecycle, map, sheet, location
 * and connectivity events, and it drives a MapView in turn. Through its supertypes it also
 * receives foreground callbacks, location engine results, a Boolean activity result and clicks on
 * point annotations, so one object handles all input for the map. A view is bound with attachView
 * and released with detachView.
 */
package no.talrebex.bysykkel.map.marker

import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.LiveData

import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.plugins.annotation.Annotation
import com.mapbox.mapboxsdk.plugins.annotation.OnAnnotationClickListener

import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineResult

import no.talrebex.bysykkel.messages.ForegroundCallback
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.ui.views.TopBanner

interface MapScreen : ForegroundCallback, LocationEngineCallback<LocationEngineResult>, ActivityResultCallback<Boolean>, OnAnnotationClickListener<Annotation<Point>>  {

    /**
     * Banner type and banner visibility are exposed as LiveData, so observers get each change as
     * it happens.
     */
    fun getBanner(): LiveData<TopBanner.Type>

    fun onZoomChanged(zoom: Double)

    fun selectStationById(stationId: String)

    fun isRideInProgress(): Boolean

    fun hideBanner()

    fun setUnlockDiagnosticsEnabled(enabled: Boolean)
    fun dismiss()
    fun clearUserLocation()
    fun setStationPolygonsEnabled(enabled : Boolean)
    fun setPreviewMode(enabled : Boolean)
    fun onLocationComponentActivated()
    fun showPaymentMethod()
    /**
     * Binds the view the presenter calls into; detachView is the matching release.
     */
    fun attachView(mapView: MapView)
    fun hasLocationPermission(): Boolean
    fun onUserLocationVisibilityChanged(visible: Boolean)
    fun disableUserLocation()
    fun onSheetSlide(sheetHeight: Int, slideOffset:Float)
    fun centerOnUserLocation()
    fun onConnectivityChanged(connected: Boolean)
    fun refreshStations()
    fun refreshUser()
    fun enableUserLocation()
    fun setCityBoundsVisible(visible: Boolean)

    fun onMapReady(zoom: Double)

    fun setCityBoundsEnabled(showCityBounds: Boolean)
    fun setStationPolygonsVisible(visible: Boolean)
    fun setUnlockDiagnosticsVisible(visible: Boolean)
    fun onViewModeChanged(mode: Int, previousMode: Int)
    fun isVisibleBanner(): LiveData<Boolean>
    fun refreshStationMarkers(visible: Boolean)
    fun onTripStatusChanged(status: Trip.TripStatus?)
    fun onLocationNotAvailable()
    fun enableLocation()
    fun showStationsListClicked()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroyView()

    /**
     * Teardown calls onDestroyView first and then dismiss. An override that drops either call
     * skips that step.
     */
    fun detachView() {
        onDestroyView()
        dismiss()
    }

    /** Nothing on the map depends on the battery level. */
    fun setBatteryLow(batteryLow: Boolean) {
    }
}

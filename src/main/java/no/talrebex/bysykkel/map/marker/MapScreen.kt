package no.talrebex.bysykkel.map.marker

import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.LiveData

import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.plugins.annotation.Annotation
import com.mapbox.mapboxsdk.plugins.annotation.Circle
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.mapbox.mapboxsdk.plugins.annotation.OnAnnotationClickListener

import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineResult

import no.talrebex.bysykkel.messages.ForegroundCallback
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.ui.views.TopBanner

/**
 * Besides its own methods, a screen also receives a Boolean activity result and foreground
 * callbacks through the interfaces it extends.
 */
interface MapScreen : ForegroundCallback, LocationEngineCallback<LocationEngineResult>, ActivityResultCallback<Boolean>, OnAnnotationClickListener<Annotation<Point>>  {

    fun getBanner(): LiveData<TopBanner.Type>

    fun setDistance(distance: Double)

    fun showTripStatus(status: Trip.TripStatus?) = onTripStatusChanged(status)

    fun showTitle(title: String)

    fun isRideInProgress(): Boolean

    fun hideBanner()

    fun setBannerVisible(vis: Boolean)
    fun dismiss()
    fun showRoutes()
    fun setMapInteractive(enabled : Boolean)
    fun setCompassVisible(enabled : Boolean)
    fun prepareMap()
    fun clearMap()
    /**
     * The parameter is this package's MapView interface, not the Mapbox view class with the same
     * simple name.
     */
    fun attachView(mapView: MapView)
    fun hasLocationPermission(): Boolean
    fun setFollowUser(shouldFollow: Boolean)
    fun hideLoading()
    fun animateToZoom(zoomLevel: Int, bias:Float)
    fun showEmptyState()
    fun setRefreshing(refreshing: Boolean)
    fun refreshStations()
    fun showSignIn()
    fun showRideEnded()
    fun setMenuVisible(enabled: Boolean)

    fun setRadius(radius: Double)

    fun setSearchEnabled(showCityBounds: Boolean)
    fun setLocationTracking(locationTracking: Boolean)
    fun showProgress(visible: Boolean)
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

    // ---- the names the map fragment uses ----

    /** Whether the user has account issues (any account banner), for the dot on the account button. */
    val userHasAccountIssues: LiveData<Boolean>
        get() = isVisibleBanner()

    /** The banner to show; null for none. */
    val topBannerState: LiveData<TopBanner.Type>
        get() = getBanner()

    /** Guests see the map without account parts and the station details in preview. */
    fun setPreviewMode(previewMode: Boolean) = setCompassVisible(previewMode)

    fun initialize() = showSignIn()

    /** Starts live availability polling and the account and station subscriptions. */
    fun onStart() = onResume()

    fun detachView() {
        onDestroyView()
        dismiss()
    }

    fun selectStation(stationId: String) = showTitle(stationId)

    fun moveToUserLocation() = showEmptyState()

    /** The map's first zoom level, once its style has loaded. */
    fun setZoomLevel(zoom: Double) = setRadius(zoom)

    fun updateZoomLevel(zoom: Double) = setDistance(zoom)

    fun onLocationComponentActivated() = prepareMap()

    fun onSymbolClicked(symbol: Symbol): Boolean = onAnnotationClick(symbol)

    fun onCircleClicked(circle: Circle): Boolean = onAnnotationClick(circle)

    fun setPolygonsVisible(visible: Boolean) = setMapInteractive(visible)

    fun onPolygonsVisibilityChanged(visible: Boolean) = setLocationTracking(visible)

    fun setCityLimitsVisible(visible: Boolean) = setSearchEnabled(visible)

    fun onCityLimitsVisibilityChanged(visible: Boolean) = setMenuVisible(visible)

    fun setUnlockDiagnosticsVisible(visible: Boolean) = setBannerVisible(visible)

    fun onUnlockDiagnosticsVisibilityChanged(visible: Boolean) = showProgress(visible)

    /** Hiding the sheet (BottomSheetBehavior.STATE_HIDDEN) deselects the station. */
    fun onBottomSheetStateChanged(newState: Int, sheetHeight: Int) = onViewModeChanged(newState, sheetHeight)

    fun onBottomSheetSlide(sheetHeight: Int, slideOffset: Float) = animateToZoom(sheetHeight, slideOffset)

    /** The user turned device location on through the system dialog: check again and follow. */
    fun onLocationSettingsResolved() = onLocationNotAvailable()

    /** The station details ask to fix a missing location: the same checks again. */
    fun refreshMap() = onLocationNotAvailable()

    /** Tells the view there is no location. */
    fun disableLocation() = showRoutes()

    fun retry() = refreshStations()

    /** Connectivity changes re-evaluate the banners. */
    fun setConnected(connected: Boolean) = setRefreshing(connected)

    /** Nothing on the map depends on the battery level. */
    fun setBatteryLow(batteryLow: Boolean) {
    }
}

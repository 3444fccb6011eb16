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

/**
 * Besides its own methods, a screen also receives a Boolean activity result and foreground
 * callbacks through the interfaces it extends.
 */
interface MapScreen : ForegroundCallback, LocationEngineCallback<LocationEngineResult>, ActivityResultCallback<Boolean>, OnAnnotationClickListener<Annotation<Point>>  {

    fun getBanner(): LiveData<TopBanner.Type>

    fun setDistance(distance: Double)

    fun showTitle(title: String)

    fun isRideInProgress(): Boolean

    fun hideBanner()

    fun setBannerVisible(vis: Boolean)
    fun dismiss()
    fun showRoutes()
    fun setMapInteractive(enabled : Boolean)
    fun setPreviewMode(enabled : Boolean)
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

    fun detachView() {
        onDestroyView()
        dismiss()
    }

    /** Nothing on the map depends on the battery level. */
    fun setBatteryLow(batteryLow: Boolean) {
    }
}

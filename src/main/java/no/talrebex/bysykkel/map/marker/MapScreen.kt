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

    fun getBanner(): LiveData<TopBanner.State>

    fun setDistance(distance: Double)

    fun showTripStatus(status : Trip.TripStatus)

    fun showTitle(title: String)

    fun isRideInProgress() : LiveData<Boolean>

    fun hideBanner()

    fun setBannerVisible(vis: Boolean)
    fun dismiss()
    fun showRoutes()
    fun setMapInteractive(enabled : Boolean)
    fun setCompassVisible(enabled : Boolean)
    fun prepareMap()
    fun setSelectionMode(enabled: Boolean)
    fun clearMap()
    /**
     * The parameter is this package's MapView interface, not the Mapbox view class with the same
     * simple name.
     */
    fun attachView(mapView: MapView)
    fun hasLocationPermission(): Boolean
    fun setFollowUser(shouldFollow: Boolean)
    fun resetCamera()
    fun hideLoading()
    fun animateToZoom(zoomLevel: Int, bias:Float)
    fun setZoomButtonEnabled(enabled: Boolean)
    fun showEmptyState()
    fun setPadding(offsetX: Int, offsetY: Int)
    fun setRefreshing(refreshing: Boolean)
    fun setBottomSheetExpanded(expanded: Boolean)
    fun refreshStations()
    fun showSignIn()
    fun showRideEnded()
    fun setMenuVisible(enabled: Boolean)
    fun onRetry()
    fun setActive(active: Boolean)

    fun setRadius(radius: Double)

}

package no.talrebex.bysykkel.map.marker

import com.google.android.gms.common.api.ResolvableApiException
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.plugins.annotation.CircleOptions
import com.mapbox.mapboxsdk.plugins.annotation.FillOptions
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.UserLocation

/**
 * The stations map fragment's side of [MapView]: the members only the fragment has, and which of
 * the fragment's methods does the work of each call the presenter makes under its own name.
 */
interface StationsMapView : MapView {

    fun showPlayServicesError()
    fun showAccountButton()
    fun clearAccountNotificationDot()
    fun dismissStationsList()
    fun refreshStations()
    fun onRetryClicked()
    fun showPermissionsRationale()
    fun showPermissionsDeniedExplanation(permanentlyDenied: Boolean)
    fun showLocationUnknown()
    fun shouldShowPermissionRationale(): Boolean

    // ---- location permission and settings ----

    override fun requestLocationPermission() = onMapReady()

    /** After one plain denial the system dialog may be shown again; else the explanation screen. */
    override fun canRequestLocationPermission(): Boolean = shouldShowPermissionRationale()

    override fun askForLocationPermission() = showPermissionsRationale()

    override fun onLocationPermissionDenied(inPreview: Boolean) = showPermissionsDeniedExplanation(inPreview)

    override fun resolveLocationSettings(exception: ResolvableApiException) = showResolutionDialog(exception)

    override fun showGooglePlayServicesUnavailable() = showPlayServicesError()

    override fun showLocationError() = showLocationUnknown()

    /** Turns the location component off; the camera stops following. */
    override fun showLocationUnavailable() = moveToUserLocation()

    override fun enableLocationComponent() = showBikes()

    // ---- camera ----

    override fun getDimension(dimenRes: Int): Double = getZoomLevel(dimenRes)

    override fun setCameraMode(cameraMode: Int, renderMode: Int, cameraUpdate: CameraUpdate?) =
        moveCamera(cameraMode, renderMode, cameraUpdate)

    // ---- markers and polygons ----

    override fun getMarkerIcon(data: StationMarkerData): String? = getMarkerText(data)

    override fun showStationCircles(circles: List<CircleOptions>) = showTrips(circles)

    override fun updateStationCircles(circles: List<CircleOptions>) = addRoutes(circles)

    override fun showStationSymbols(symbols: List<SymbolOptions>) = showVehicles(symbols)

    override fun updateStationSymbols(symbols: List<SymbolOptions>) = updateVehicles(symbols)

    override fun removeStationMarker(latLng: LatLng) = moveCameraTo(latLng)

    override fun addStationMarker(symbol: SymbolOptions) = addVehicle(symbol)

    override fun clearStationMarkers() = hideProgress()

    override fun showUnlockPolygons(polygons: List<FillOptions>) = setMarkers(polygons)

    override fun hideUnlockPolygons() = showMarkers()

    override fun showCityBounds(polygon: FillOptions) = showMarkerInfo(polygon)

    override fun hideCityBounds() = hideRouteLine()

    // ---- the selected station ----

    override fun prepareForStationSelection() = dismissStationsList()

    /** Expands the bottom sheet. */
    override fun onStationSelected() = showPermissionDenied()

    override fun showStationDetails(station: Station) = showStation(station)

    override fun showStationDebugInfo(
        station: Station,
        userLocation: UserLocation,
        withinUnlockBounds: Boolean,
        hasActiveTrip: Boolean
    ) = showStationDetails(station, userLocation, withinUnlockBounds, hasActiveTrip)

    override fun hideStationDebugInfo() = disableLocation()

    // ---- account and guest views ----

    /** Guests get the station details in preview ("Get started"). */
    override fun setGuestMode(guest: Boolean) = setScrollEnabled(guest)

    override fun hideUserViews() = hideStations()

    override fun showUserViews() = showAccountButton()

    override fun showGuestViews() = clearAccountNotificationDot()

    override fun showGuestTripViews() = centerOnStation()

    override fun showUserTripViews() = hideMarkers()

    override fun showError(stringRes: Int) = setZoomLevel(stringRes)

    /** "Closest stations" in the station details opens the stations list. */
    override fun enableLocation() = openStationsList()

    // ---- the station details sheet's requests, passed on to the host ----

    override fun hideBikes() = onPause2()

    override fun resolveLocationIssue() = onCreate()

    override fun showStationMap() = showMapError()
}

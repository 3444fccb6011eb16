package no.talrebex.bysykkel.map.marker

import android.content.Context

import com.google.android.gms.common.api.ResolvableApiException
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.plugins.annotation.CircleOptions
import com.mapbox.mapboxsdk.plugins.annotation.FillOptions
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions

import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.UserLocation

/**
 * Within this package, MapView means this interface, not the Mapbox view class.
 */
interface MapView {

    fun onCreate()

    fun onPause2()
    fun refreshMap()


    fun onMapReady()

    fun enableLocation()

    fun disableLocation()

    fun moveToUserLocation()


    fun setMarkers(markers : List<FillOptions>)
    fun clearMap()
    fun hideRouteLine()

    /**
     * isRiding and showVirtual are the same flags StationMarkerData.create uses to decide whether
     * parking or vehicles count.
     */
    fun showStationDetails(station: Station, userLocation:UserLocation,showVirtual:Boolean,isRiding: Boolean)
    fun hideStationDetails()
    fun hideMarkers()
    fun showStation(station: Station)
    fun showTrips(trips: List<CircleOptions>)
    fun setZoomLevel(zoom: Int)
    fun getContext2(): Context?
    /**
     * The zoom is read as a Double, but setZoomLevel takes a whole level.
     */
    fun getZoomLevel(padding:Int):Double
    fun centerOnStation()
    fun showMapError()

    fun showNoStations()

    fun showMarkerInfo(info: FillOptions)

    fun setScrollEnabled(enabled : Boolean)
    fun showResolutionDialog(resolvableApiException: ResolvableApiException)

    fun showPermissionDenied()

    fun showMarkers()

    fun hideStations()
    fun hideProgress()

    fun showProgress()
    fun getColorFor(colorId:Int):Int
    fun moveCamera(up:Int,bottom:Int,update: CameraUpdate?)
    fun moveCameraTo(latLng: LatLng)
    fun animateCamera(update: CameraUpdate, loop:Int)
    fun showVehicles(vehicles: List<SymbolOptions>)
    fun addVehicle(vehicle: SymbolOptions)
    fun getMarkerText(data: StationMarkerData): String?

    fun showBikes()
    fun updateVehicles(vehicles: List<SymbolOptions>)
    fun addRoutes(routes: List<CircleOptions>)


    // ---- the stations map fragment's members the presenter calls ----

    fun shouldShowPermissionRationale(): Boolean
    fun askForLocationPermission()
    fun showPermissionsDeniedExplanation(permanentlyDenied: Boolean)
    fun showPlayServicesError()
    fun showLocationError()
    fun dismissStationsList()
    fun showAccountButton()
    fun clearAccountNotificationDot()
}

/*
 * View-side contract the map presenter calls into. It shows, updates and clears map content built
 * from Mapbox annotation options (symbols, circles and fills), moves the camera and manages the
 * location component. It also opens other screens such as help, invoices, orders and the stations
 * list. In the other direction it supplies resources to the presenter: colors, pixel dimensions,
 * marker image ids and a context that may be null.
 */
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

interface MapView {

    fun showHelp()

    fun showInvoices()
    fun refreshMap()


    fun requestLocationPermission()

    fun openStationsList()

    fun hideUnlockDiagnostics()

    fun disableLocationComponent()


    fun showPolygons(polygons : List<FillOptions>)
    fun showPaymentMethod()
    fun hideCityBounds()

    /**
     * The showVirtual and isRiding flags have the same meaning they have when StationMarkerData is
     * built.
     */
    fun showUnlockDiagnostics(station: Station, userLocation:UserLocation,showVirtual:Boolean,isRiding: Boolean)
    fun stopFollowingUser()
    fun showStationsListButton()
    fun showStation(station: Station)
    fun addCircles(circles: List<CircleOptions>)
    /**
     * Takes a string resource id, not the message text.
     */
    fun showWarning(stringId: Int)
    /**
     * Nullable, so callers must handle a view that has no context.
     */
    fun getContextOrNull(): Context?
    /**
     * A dimension resource in whole pixels, as a Double.
     */
    fun getDimensionPixels(dimenId:Int):Double
    fun hideStationsListButton()
    fun showOrders()

    fun hideStationSheet()

    fun showCityBounds(bounds: FillOptions)

    fun setUpStationDetails(isInPreview : Boolean)
    /**
     * Receives a Play services exception whose resolution the view can start, such as a location
     * settings dialog.
     */
    fun showResolutionDialog(resolvableApiException: ResolvableApiException)

    fun expandStationSheet()

    fun clearPolygons()

    fun hideAccountButton()
    fun clearMarkers()

    fun openProductPurchaseOnboarding()
    /**
     * Takes a color resource id and returns the resolved color value.
     */
    fun getColorFor(colorId:Int):Int
    /**
     * The camera update is nullable, so the location component can be enabled without moving the
     * camera.
     */
    fun enableLocationComponent(cameraMode:Int,renderMode:Int,update: CameraUpdate?)
    fun removeMarkerAt(latLng: LatLng)
    fun animateCamera(update: CameraUpdate, duration:Int)
    fun addSymbols(symbols: List<SymbolOptions>)
    fun addSymbol(symbol: SymbolOptions)
    /**
     * The returned image id is nullable, so callers must handle a missing image for the given
     * marker data.
     */
    fun getMarkerImageId(data: StationMarkerData): String?

    fun activateLocationComponent()
    fun updateSymbols(symbols: List<SymbolOptions>)
    fun updateCircles(circles: List<CircleOptions>)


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

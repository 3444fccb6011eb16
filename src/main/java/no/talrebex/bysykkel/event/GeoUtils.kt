package no.talrebex.bysykkel.event

import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import com.apollographql.apollo.api.Input
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnSuccessListener
import com.mapbox.mapboxsdk.geometry.LatLng
import no.talrebex.bysykkel.model.Coord
import no.talrebex.bysykkel.model.DefinedUserLocation
import no.talrebex.bysykkel.model.UserLocation

/**
 * Location and geometry helpers: device location state, the system location-settings check, and
 * point-in-polygon tests on the map's LatLng polygons.
 */
object GeoUtils {

    /** True when the device's location setting is on. */
    fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return false
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    /**
     * Asks Play services whether the device settings allow high-accuracy location. The response goes
     * to onSuccess; when the user can fix the settings through a system dialog, the exception that
     * opens it goes to onResolvable. Other failures are only logged.
     */
    fun checkLocationSettings(
        context: Context,
        onSuccess: OnSuccessListener<LocationSettingsResponse>,
        onResolvable: (ResolvableApiException) -> Unit
    ) {
        val request = LocationSettingsRequest.Builder()
            .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
            .build()
        LocationServices.getSettingsClient(context)
            .checkLocationSettings(request)
            .addOnSuccessListener(onSuccess)
            .addOnFailureListener { exception ->
                if (exception is ResolvableApiException) {
                    onResolvable(exception)
                } else {
                    timber.log.Timber.w(exception, "Location settings cannot be resolved")
                }
            }
    }

    /** One polygon ring as the list of rings a Mapbox fill takes. */
    fun toPolygonCoordinates(points: List<LatLng>): List<List<LatLng>> = listOf(points)

    /**
     * Ray casting: counts how often a ray from the point crosses the polygon's edges; an odd count
     * means inside. A polygon of fewer than three points contains nothing.
     */
    fun isPointInPolygon(point: LatLng, polygon: List<LatLng>): Boolean {
        if (polygon.size < 3) {
            return false
        }
        var inside = false
        var j = polygon.size - 1
        for (i in polygon.indices) {
            val a = polygon[i]
            val b = polygon[j]
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude) &&
                point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) /
                (b.latitude - a.latitude) + a.longitude
            ) {
                inside = !inside
            }
            j = i
        }
        return inside
    }

    /**
     * Whether the location lies inside the station's bounds polygon. A station without a polygon
     * has no area to be inside of.
     */
    fun isWithinBounds(location: Location, bounds: List<LatLng>, center: LatLng): Boolean =
        isPointInPolygon(LatLng(location.latitude, location.longitude), bounds)

    /** The middle of the points' bounding box, or null for no points. */
    fun centerOf(points: List<LatLng>): LatLng? {
        if (points.isEmpty()) {
            return null
        }
        val minLat = points.minOf { it.latitude }
        val maxLat = points.maxOf { it.latitude }
        val minLng = points.minOf { it.longitude }
        val maxLng = points.maxOf { it.longitude }
        return LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)
    }

    fun toLocation(coord: Coord): Location =
        Location("").apply {
            latitude = coord.latitude
            longitude = coord.longitude
        }

    /** The user's position as the backend's Location input, or null when it is unknown. */
    fun toRemoteLocation(location: UserLocation): no.talrebex.bysykkel.type.Location? =
        when (location) {
            is DefinedUserLocation -> no.talrebex.bysykkel.type.Location(
                location.latitude,
                location.longitude,
                Input.fromNullable(location.accuracy.toDouble())
            )
            else -> null
        }
}

package no.talrebex.bysykkel.model

import com.mapbox.mapboxsdk.geometry.LatLng

/** A point on the map in degrees. */
data class Coord(val latitude: Double, val longitude: Double) {

    fun asLatLng(): LatLng = LatLng(latitude, longitude)
}

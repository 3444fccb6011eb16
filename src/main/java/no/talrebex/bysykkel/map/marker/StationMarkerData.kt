/*
 * Holds what is needed to draw one station marker, built from a Station by create. create takes
 * the station's enabled flag, the riding state and whether virtual stations are shown. From these
 * it derives an availability type and a count label, showing parking capacity while riding and
 * vehicles otherwise. cacheKey turns the marker's style fields into the string MarkerIconCache
 * uses to look up bitmaps.
 */
package no.talrebex.bysykkel.map.marker

import com.mapbox.mapboxsdk.geometry.LatLng

import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.StationType

data class StationMarkerData(
    val latLng: LatLng,
    val markerType: MarkerType,
    val availabilityType: AvailabilityType,
    val stationType: StationType,
    val isRiding: Boolean,
    val text: String
) {

    companion object {

        // Marker label: free parking spots while riding, otherwise the available vehicles.
        private fun formatCountLabel(
            enabled: Boolean,
            isRiding: Boolean,
            station: Station,
            showVirtual: Boolean
        ): String {
            // A disabled station shows "-" whether or not the user is riding.
            if (!enabled) return "-"
            return when {
                isRiding -> {
                    // While riding, a virtual station with virtual stations hidden shows "-". A
                    // station with unlimited parking shows the infinity sign, and any other
                    // station shows its free lock count. Example: riding at a physical station
                    // with 3 free locks gives "3".
                    if (station.type == StationType.VIRTUAL && !showVirtual) {
                        "-"
                    } else if ( station.hasInfiniteParkingSpace()) {
                        "\u221e"
                    } else {
                        station.availableLocks.toString()
                    }
                }
                else -> station.availableVehicles.toString()
            }
        }

        private fun hasAvailability(
            enabled: Boolean,
            isRiding: Boolean,
            station: Station,
            showVirtual: Boolean
        ): Boolean {
            // Parking counts when riding and the station has unlimited space or at least one free
            // lock. For a virtual station that passes this test, showVirtual decides instead, so
            // hidden virtual stations read as unavailable.
            var ridingParking = isRiding && (station.hasInfiniteParkingSpace() || station.availableLocks>0 )
            if (ridingParking && station.type == StationType.VIRTUAL) {
                ridingParking = showVirtual
            }
            // When not riding, at least one vehicle is needed. A disabled station is never
            // available. Example: not riding with 0 vehicles gives false, which becomes
            // UNAVAILABLE.
            val vehicleAvailable = !isRiding && station.availableVehicles > 0
            return enabled && (vehicleAvailable || ridingParking)
        }

        /**
         * Unavailability takes precedence; otherwise the riding state chooses between parking and
         * vehicles.
         */
        private fun availabilityFor(available: Boolean, isRiding: Boolean): AvailabilityType = when {
            !available -> AvailabilityType.UNAVAILABLE
            isRiding   -> AvailabilityType.PARKING_AVAILABLE
            else       -> AvailabilityType.VEHICLES_AVAILABLE
        }


        fun create(
            markerType: MarkerType,
            station: Station,
            isRiding: Boolean,
            showVirtual: Boolean
        ): StationMarkerData {
            // Example: riding at an enabled physical station with 2 free locks gives available,
            // then PARKING_AVAILABLE, with the label "2".
            val enabled = station.isEnabled
            val availability = availabilityFor(hasAvailability(enabled, isRiding, station, showVirtual), isRiding)
            return StationMarkerData(
                latLng = station.center.asLatLng(),
                markerType = markerType,
                availabilityType = availability,
                stationType = station.type,
                isRiding = isRiding,
                text = formatCountLabel(enabled, isRiding, station, showVirtual)
            )
        }
    }

    /**
     * Uses the enum ordinals for marker type and availability, so reordering either enum changes
     * every key.
     */
    fun cacheKey(): String =
            "m=${markerType.ordinal}" +
            "-r=$isRiding" +
            "-a=${availabilityType.ordinal}"+
                "-s=$stationType"

}

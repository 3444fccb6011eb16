/*
 * Turns an Android Location into a sealed UserLocation. Null becomes UnknownUserLocation;
 * otherwise coordinates, altitude, accuracy, fix time and the mock-provider flag are copied.
 */
package no.talrebex.bysykkel.model

import android.location.Location

sealed class UserLocation {

    /**
     * The base answers false to both checks, so only an overriding subclass can report true.
     */
    open fun isAccurate() = false

    open fun isFresh() = false

    companion object {

        fun from(location: Location?): UserLocation {
            return if (location == null) {
                UnknownUserLocation
            } else {
                DefinedUserLocation(
                    location.latitude,
                    location.longitude,
                    location.altitude,
                    location.accuracy,
                    location.time,
                    location.isFromMockProvider
                )
            }
        }
    }
}

package no.talrebex.bysykkel.model

/**
 * What a station offers to a user who is on a trip.
 */
enum class OnTripState {
    VIRTUALLY_DOCKABLE,
    STATION_IS_UNAVAILABLE,
    VIRTUAL_PARKING_NOT_SUPPORTED,
    LOCATION_IS_UNAVAILABLE,
    LOCATION_NOT_FRESH,
    LOCATION_NOT_ACCURATE,
    REQUEST_EXTRA_TIME_NOT_ALLOWED,
    REQUEST_EXTRA_TIME_ALLOWED
}

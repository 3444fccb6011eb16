/*
 * The three availability states that choose a station marker's colors and drawables.
 */
package no.talrebex.bysykkel.map.marker

enum class AvailabilityType {
    VEHICLES_AVAILABLE,
    PARKING_AVAILABLE,
    UNAVAILABLE
}

/*
 * Pairs the id of a station with a tag string.
 */
package no.talrebex.bysykkel.ui.trip

data class TripStartingInfo (
    val stationId: String,
    val tag: String)

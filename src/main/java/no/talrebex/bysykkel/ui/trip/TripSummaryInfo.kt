/*
 * Pairs the id of a trip with a tag string.
 */
package no.talrebex.bysykkel.ui.trip

data class TripSummaryInfo (
    val tripId: String,
    val tag: String)

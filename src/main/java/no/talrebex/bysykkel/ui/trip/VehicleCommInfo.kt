package no.talrebex.bysykkel.ui.trip

/**
 * TripViewModel's name for the "talking to vehicle" screen info; the class is TripCommunicatingInfo.
 */
typealias VehicleCommInfo = TripCommunicatingInfo

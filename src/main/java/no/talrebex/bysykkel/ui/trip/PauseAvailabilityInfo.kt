/*
 * Holds two flags that together describe whether a trip can be paused.
 */
package no.talrebex.bysykkel.ui.trip

data class PauseState (val pauseEnabled: Boolean, val noNearbyStations: Boolean)

/*
 * Holds which dock kinds the station list should include.
 */
package no.talrebex.bysykkel.ui.station.list

data class StationsFilter(val withPhysicalDocks: Boolean, val withVirtualDocks: Boolean)

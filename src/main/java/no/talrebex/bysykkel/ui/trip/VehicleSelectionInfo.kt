/*
 * Holds a station id, a vehicle category and a tag string.
 */
package no.talrebex.bysykkel.ui.trip

import no.talrebex.bysykkel.model.VehicleCategory

data class VehicleSelectionInfo (
    val stationId: String,
    val vehicleCategory: VehicleCategory,
    val tag: String)

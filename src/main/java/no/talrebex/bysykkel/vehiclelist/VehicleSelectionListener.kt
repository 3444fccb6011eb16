/*
 * Callback through which list rows report a tapped vehicle to their host.
 */
package no.talrebex.bysykkel.vehiclelist

import no.talrebex.bysykkel.model.VehicleWithAvailability

interface VehicleSelectionListener {
    fun onVehicleClick(vehicle: VehicleWithAvailability)
}

/*
 * Turns a station's vehicle query entries into display models, one per vehicle, in the same order.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.StationVehiclesQuery

/** A vehicle at a station; isAvailable is false for one that cannot be taken now. */
data class VehicleWithAvailability(
    val id: String,
    val name: String?,
    val number: String?,
    val category: VehicleCategory,
    val isAvailable: Boolean,
    val batteryCharge: Int?
) {

    companion object {

        fun from(vehicles: List<StationVehiclesQuery.Vehicle>): List<VehicleWithAvailability> =
            vehicles.map {
                // Identity, name, number, category and battery come from the shared vehicle
                // fragment; availability comes from the outer station entry.
                val vehicle = it.fragments.vehicleFields
                // Only an explicit true counts as available, so a null available flag gives false;
                // the category string goes through VehicleCategory.fromRemote.
                VehicleWithAvailability(
                    vehicle.id,
                    vehicle.name,
                    vehicle.number,
                    VehicleCategory.fromRemote(vehicle.category),
                    it.available == true,
                    vehicle.batteryCharge
                )
            }
    }
}

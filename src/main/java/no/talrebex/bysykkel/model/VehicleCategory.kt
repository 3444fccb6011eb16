/*
 * Converts vehicle categories between the remote enum and the local one, and gives each a readable
 * name. The four named categories map one-to-one in both directions. UNKNOWN absorbs null and
 * unlisted remote values and goes back out as UNKNOWN__.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.event.humanizeName
import no.talrebex.bysykkel.type.RemoteVehicleCategory

enum class VehicleCategory {
    BIKE,
    EBIKE,
    SCOOTER,
    EBIKE_WITH_CHILDSEAT,
    UNKNOWN;

    /** The category's name as shown in lists, e.g. EBIKE_WITH_CHILDSEAT as "Ebike With Childseat". */
    fun displayName(): String = name.humanizeName()

    companion object {

        // Null, or any remote value not listed here, becomes UNKNOWN instead of failing.
        fun fromRemote(category: RemoteVehicleCategory?): VehicleCategory {
            return when (category) {
                RemoteVehicleCategory.BIKE -> BIKE
                RemoteVehicleCategory.EBIKE -> EBIKE
                RemoteVehicleCategory.SCOOTER -> SCOOTER
                RemoteVehicleCategory.EBIKE_WITH_CHILDSEAT -> EBIKE_WITH_CHILDSEAT
                else -> UNKNOWN
            }
        }

        // The else branch only catches UNKNOWN, so converting UNKNOWN out yields UNKNOWN__, never
        // a named category.
        fun toRemote(vehicleCategory: VehicleCategory): RemoteVehicleCategory {
            return when (vehicleCategory) {
                BIKE -> RemoteVehicleCategory.BIKE
                EBIKE -> RemoteVehicleCategory.EBIKE
                SCOOTER -> RemoteVehicleCategory.SCOOTER
                EBIKE_WITH_CHILDSEAT -> RemoteVehicleCategory.EBIKE_WITH_CHILDSEAT
                else -> RemoteVehicleCategory.UNKNOWN__
            }
        }
    }
}

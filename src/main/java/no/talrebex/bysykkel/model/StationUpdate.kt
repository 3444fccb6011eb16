/*
 * Carries the changing fields of one dock group, read from the station updates query by from, for
 * Station.update to copy onto a station.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.StationUpdatesQuery

/** The changing part of a station: its state and what is available there now. */
data class StationUpdate(
    val remoteId: String,
    val state: StationState,
    val isEnabled: Boolean,
    val availability: StationAvailability,
    val availableVehicles: Int,
    val availableLocks: Int,
    val availablePhysicalDocks: Int,
    val availableVirtualDocks: Int,
    val brokenLocks: Int,
    val infiniteParkingSpace: Boolean
) {

    companion object {

        /**
         * Makes one update per dock group, in query order. The state string goes through
         * StationState.fromRemote, so an unexpected value gives UNKNOWN instead of a failure.
         */
        fun from(data: StationUpdatesQuery.Data): List<StationUpdate> = data.dockGroups.map { dockGroup ->
            val info = dockGroup.availabilityInfo
            StationUpdate(
                remoteId = dockGroup.id,
                state = StationState.fromRemote(dockGroup.state),
                isEnabled = dockGroup.enabled,
                availability = StationAvailability(info.vehicleAvailability.map {
                    // Mirrors the mapping in Station.from; keep the two in step.
                    VehicleCategoryAvailability(VehicleCategory.fromRemote(it.category), it.availableCount, it.unavailableCount)
                }),
                availableVehicles = info.availableVehicles,
                availableLocks = info.availableLocks,
                availablePhysicalDocks = info.availablePhysicalDocks,
                availableVirtualDocks = info.availableVirtualDocks,
                brokenLocks = info.brokenLocks,
                infiniteParkingSpace = info.infiniteParkingSpace
            )
        }
    }
}

/*
 * Holds a station's fixed data from the constructor, plus its changing state and counts, which
 * only update sets. from builds each station from the stations query and at once applies a
 * StationUpdate made from the same dock group, so a new station starts with current availability.
 * Later refreshes pass StationUpdate.from results to update.
 */
package no.talrebex.bysykkel.model

import com.mapbox.mapboxsdk.geometry.LatLng
import no.talrebex.bysykkel.StationsQuery
import no.talrebex.bysykkel.SuggestedDockGroupsQuery

/**
 * A station (dock group). Its position, areas (polygons) and type are fixed; its state and
 * availability change and are refreshed with [update]. availableLocks counts the free places to
 * park, physical and virtual.
 */
class Station(
    val remoteId: String,
    val title: String,
    val subtitle: String?,
    val center: Coord,
    val unlockBounds: List<LatLng>,
    val lockBounds: List<LatLng>,
    val type: StationType
) {
    /**
     * These defaults last only until the first update; a station built by from already holds real
     * values.
     */
    var state: StationState = StationState.ACTIVE
        private set
    var isEnabled: Boolean = true
        private set
    var availability: StationAvailability = StationAvailability()
        private set
    var availableVehicles: Int = 0
        private set
    var availableLocks: Int = 0
        private set
    var availablePhysicalDocks: Int = 0
        private set
    var availableVirtualDocks: Int = 0
        private set
    var brokenLocks: Int = 0
        private set
    private var infiniteParkingSpace: Boolean = false

    /** A virtual station without a parking limit. */
    fun hasInfiniteParkingSpace(): Boolean = infiniteParkingSpace

    /**
     * Replaces every changing field as a whole. It does not compare stationUpdate.remoteId with
     * this station's remoteId, so the caller must pass the matching update.
     */
    fun update(stationUpdate: StationUpdate) {
        state = stationUpdate.state
        isEnabled = stationUpdate.isEnabled
        availability = stationUpdate.availability
        availableVehicles = stationUpdate.availableVehicles
        availableLocks = stationUpdate.availableLocks
        availablePhysicalDocks = stationUpdate.availablePhysicalDocks
        availableVirtualDocks = stationUpdate.availableVirtualDocks
        brokenLocks = stationUpdate.brokenLocks
        infiniteParkingSpace = stationUpdate.infiniteParkingSpace
    }

    companion object {

        /**
         * Yields one Station per dock group, in query order; the points of both areas become
         * Mapbox LatLng values.
         */
        fun from(data: StationsQuery.Data): List<Station> = data.dockGroups.map { dockGroup ->
            val info = dockGroup.availabilityInfo
            Station(
                dockGroup.id,
                dockGroup.title,
                dockGroup.subTitle,
                Coord(dockGroup.coord.lat, dockGroup.coord.lng),
                dockGroup.unlockArea.map { LatLng(it.lat, it.lng) },
                dockGroup.lockArea.map { LatLng(it.lat, it.lng) },
                StationType.fromRemote(dockGroup.type)
            ).apply {
                // This StationUpdate repeats StationUpdate.from field by field, so a change to one
                // mapping needs the same change in the other.
                update(
                    StationUpdate(
                        remoteId = dockGroup.id,
                        state = StationState.fromRemote(dockGroup.state),
                        isEnabled = dockGroup.enabled,
                        availability = StationAvailability(info.vehicleAvailability.map {
                            VehicleCategoryAvailability(VehicleCategory.fromRemote(it.category), it.availableCount, it.unavailableCount)
                        }),
                        availableVehicles = info.availableVehicles,
                        availableLocks = info.availableLocks,
                        availablePhysicalDocks = info.availablePhysicalDocks,
                        availableVirtualDocks = info.availableVirtualDocks,
                        brokenLocks = info.brokenLocks,
                        infiniteParkingSpace = info.infiniteParkingSpace
                    )
                )
            }
        }

        /**
         * Returns only the ids of the suggested dock groups, in the order of the response.
         */
        fun stationIdsfromSuggestedDockGroupResponse(data: SuggestedDockGroupsQuery.Data): List<String> =
            data.suggestedDockGroups.map { it.id }
    }
}

package no.talrebex.bysykkel.pricing

import android.location.Location
import com.mapbox.mapboxsdk.geometry.LatLng
import io.reactivex.subjects.PublishSubject
import no.talrebex.bysykkel.event.GeoUtils
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.StationUpdate
import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.UserLocation

/**
 * Maintains currently and soon-to-be available stations, allowing queries and subscriptions.
 */
class StationStore {

    /**
     * Currently known stations, keyed by remote id, in insertion order.
     */
    private val stations: MutableMap<String, Station> = LinkedHashMap()

    /**
     * Station ids of currently available stations. Updated when the current stations have
     * been updated.
     */
    private val stationIdsSubject: PublishSubject<Set<String>> = PublishSubject.create()

    /**
     * List of stations that are expected to be available soon. Updated when suggested stations
     * have been updated.
     */
    private var suggestedStationIds: List<String> = emptyList()

    /**
     * Subject publishing any updated station IDs.
     */
    private val suggestedStationIdsSubject: PublishSubject<List<String>> = PublishSubject.create()

    val isLoadingSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * The map's live polling reports here that recent station updates failed too often; the map
     * then tells the user about the connection issue.
     */
    val connectionIssues: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Stations proximities, i.e. the relation between each known station and the latest known user
     * location.
     *
     * This is used for:
     * - Computing whether the user is within lock/unlock bounds
     * - Computing the user's distance to stations
     * - Sorting stations based on distance to user
     *
     * This is updated every time the location is updated.
     */
    private var proximities: Map<String, StationProximity>? = null

    /**
     * List of currently available stations, sorted by distance to last known nearby user location.
     *
     * Updated when the list of available stations is updated, or whenever location updated.
     */
    private var sortedStationIds: List<String> = emptyList()

    /**
     * Get station from store
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun getStation(remoteId: String?) =
            remoteId
                    ?.takeIf { it.isNotEmpty() }
                    ?.let {
                        // Null and empty ids never reach the map and return null, the same as an
                        // unknown id.
                        stations[remoteId]
                    }

    /**
     * Find the station whose center is exactly at the given position.
     */
    fun findStationByPosition(markerPosition: LatLng): Station? {
        // Linear scan with exact LatLng equality, so a position off by any rounding matches
        // nothing. The first match in insertion order wins.
        return this.getAllStations().firstOrNull { it.center.asLatLng() == markerPosition }
    }

    /**
     * Get all stations
     */
    fun getAllStations(): List<Station> {
        // Returns a new list in insertion order, so callers may keep or change it without
        // affecting the store.
        return stations.values.toList()
    }

    /**
     * Get all suggested stations
     */
    fun getSuggestedStations(): List<Station> = suggestedStationIds.mapNotNull { getStation(it) }

    /**
     * Get current station ids
     */
    fun getStationIdsSubject(): PublishSubject<Set<String>> = stationIdsSubject

    /**
     * Get suggested station ids
     */
    fun getSuggestedStationIdsSubject(): PublishSubject<List<String>> = suggestedStationIdsSubject

    /**
     * Compute distance between most recent user location to station.
     *
     * Returns 0 if no stations have been updated yet, or if user location has not
     * yet been updated.
     */
    fun getDistance(stationId: String): Int =
        proximities?.get(stationId)?.distanceFromLastKnownLocation ?: 0

    /**
     * False while no location is known, and for stations added since the last location update.
     */
    fun isWithinUnlockBounds(station: Station): Boolean =
        proximities?.get(station.remoteId)?.isLastKnownLocationWithinUnlockBounds ?: false

    fun isWithinLockBounds(station: Station): Boolean =
        proximities?.get(station.remoteId)?.isLastKnownLocationWithinLockBounds ?: false

    /**
     * Get a specific number of the station closest to the user.
     */
    fun getNearestStations(numberOfStations: Int, userLocation: UserLocation): List<Station> =
            when (userLocation) {
                // Relies on sortedStationIds holding every known id. take returns all ids when
                // fewer exist, and throws on a negative count.
                !is UnknownUserLocation -> sortedStationIds.take(numberOfStations).mapNotNull { stationId -> stations[stationId] }
                else -> emptyList()
            }


    /**
     * Replace all known stations with the given list.
     */
    fun updateStations(updatedAllStations: List<Station>) {
        // Replacing rather than merging drops stations absent from the new list. A duplicate
        // remote id keeps the last station but the first one's position.
        stations.clear();
        updatedAllStations.forEach {station ->
            stations[station.remoteId] = station;
        }
        stationIdsSubject.onNext(stations.keys);
        // Sorting reads proximities from the previous location update. Stations unknown at that
        // time count as distance 0 and sort first until the next updateLocation.
        sortedStationIds = sortByDistance(stations.keys.toList())
    }

    /**
     * Update suggested stations, i.e. which stations we predict that the user can view details, route
     * guidance and reserve/unlock a bike for in the near future.
     */
    fun updateSuggestedStationIds(updatedSuggestedStationIds: List<String>) {
        suggestedStationIds = updatedSuggestedStationIds
        suggestedStationIdsSubject.onNext(suggestedStationIds)
    }

    /**
     * Update current location.
     */
    fun updateLocation(location: Location?) {
        // Proximities must be recomputed before sorting, because the comparator reads them through
        // getDistance.
        proximities = computeProximities(location)
        // With a null location every distance is 0, and since the sort is stable the previous
        // order is kept.
        sortedStationIds = sortByDistance(sortedStationIds)
    }

    /**
     * Apply partial updates to the known stations; updates for unknown stations are ignored.
     */
    fun applyStationUpdates(stationUpdates: List<StationUpdate>) {
        // If several updates share a remote id, only the last one is applied.
        stationUpdates.associateBy(
                { it.remoteId },
                { it }
        ).forEach { (remoteId, stationUpdate) ->
            stations[remoteId]?.update(stationUpdate)
        }
        // Emits even if no update matched a known station. Sorted ids and proximities are left
        // unchanged.
        stationIdsSubject.onNext(stations.keys)
    }

    /**
     * Pre-compute various user relationships for all known stations, based on the given location.
     */
    private fun computeProximities(location: Location?): Map<String, StationProximity> {
        // An empty map, like null, makes every distance 0 and every bounds check false.
        if (location == null) {
            return emptyMap()
        }

        val proximities = mutableMapOf<String, StationProximity>()
        for ((stationId, station) in stations) {
            val isLastKnownLocationWithinUnlockBounds = GeoUtils.isWithinBounds(
                location, station.unlockBounds, station.center.asLatLng()
            )
            val isLastKnownLocationWithinLockBounds = GeoUtils.isWithinBounds(
                location, station.lockBounds, station.center.asLatLng()
            )
            // distanceTo gives metres as a float and toInt truncates, so 152.9 m becomes 152.
            val distanceFromLastKnownLocation = location.distanceTo(GeoUtils.toLocation(station.center)).toInt()
            proximities[stationId] = StationProximity(
                isLastKnownLocationWithinUnlockBounds,
                isLastKnownLocationWithinLockBounds,
                distanceFromLastKnownLocation
            )
        }
        return proximities
    }

    /**
     * Sort list of station IDs by distance to user.
     */
    private fun sortByDistance(stationIds: List<String>): List<String> =
            stationIds.sortedWith(Comparator { thisStationId, otherStationId ->
                compareByDistance(thisStationId, otherStationId)
            })

    /**
     * Subtracting metre distances cannot overflow Int at earth scale. For example, 300 and 120
     * give 180, so the 120 m station sorts first.
     */
    private fun compareByDistance(thisStationId: String, otherStationId: String): Int =
            getDistance(thisStationId) - getDistance(otherStationId)

    private data class StationProximity(
        val isLastKnownLocationWithinUnlockBounds: Boolean,
        val isLastKnownLocationWithinLockBounds: Boolean,
        val distanceFromLastKnownLocation: Int
    )
}

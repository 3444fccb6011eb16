/*
 * Keeps the station list filter and the one-shot events shared between the list screen and other
 * screens of the same activity. The applied filter lives in filterState. The filter dialog edits a
 * separate pending pair, which applyFilter copies into filterState and revertFilter resets from
 * it. The dialog is therefore filled from filterSelections, edited through setFilterOption and
 * closed through one of those two calls.
 */
package no.talrebex.bysykkel.ui.station.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import no.talrebex.bysykkel.ResourceProvider
import no.talrebex.bysykkel.event.SingleLiveEvent
import no.talrebex.bysykkel.model.StationType
import no.talrebex.bysykkel.pricing.StationStore
import no.talrebex.bysykkel.trondheim.R

class StationsListViewModel(
    private val stationsRepository: StationStore,
    private val resourcesProvider: ResourceProvider
) : ViewModel() {

    /**
     * Fired by showAllStations, showVirtualStations and showStationsList; applyFilter does not
     * fire it.
     */
    val filterChangedEvent = SingleLiveEvent<Boolean>()
    /** Asks an open stations list to close. */
    val dismissEvent = SingleLiveEvent<Boolean>()
    val filterDialogEvent = SingleLiveEvent<Boolean>()
    val filterState = MutableLiveData<StationsFilter>(StationsFilter(
            withPhysicalDocks = true, withVirtualDocks = true))
    /**
     * Index 0 is physical and 1 is virtual, matching filterLabels and setFilterOption. Each read
     * builds a new array from the applied filter.
     */
    val filterSelections: BooleanArray
        get() = booleanArrayOf(currentPhysicalDocks, currentVirtualDocks)
    val filterLabels: Array<String>
        get() = arrayOf(
                resourcesProvider.getString(R.string.physical_plural),
                resourcesProvider.getString(R.string.virtual_plural)
        )

    // Pending selection in the filter dialog, applied or reverted when the dialog closes
    private var withPhysicalDocks = currentPhysicalDocks
    private var withVirtualDocks = currentVirtualDocks

    /**
     * Both getters fall back to true when filterState has no value, which is also its starting
     * value.
     */
    private val currentPhysicalDocks: Boolean
        get() = filterState.value?.withPhysicalDocks ?: true

    private val currentVirtualDocks: Boolean
        get() = filterState.value?.withVirtualDocks ?: true

    // Filtering only makes sense when both physical and virtual docks are present
    fun hasFilterableDocks(): Boolean {
        // Hybrid stations count on both sides. Example: 3 physical, 0 virtual and 2 hybrid
        // stations give 5 physical and 2 virtual, so the result is true. A store with only
        // physical stations, or an empty one, gives false.
        val stationsByType = stationsRepository.getAllStations()
                .groupBy { it.type }
                .mapValues { it.value.size }
        val physicalCount = stationsByType[StationType.PHYSICAL] ?: 0
        val virtualCount = stationsByType[StationType.VIRTUAL] ?: 0
        val hybridCount = stationsByType[StationType.HYBRID] ?: 0
        val hasPhysicalDocks = physicalCount + hybridCount != 0
        val hasVirtualDocks = virtualCount + hybridCount != 0
        return hasPhysicalDocks && hasVirtualDocks
    }

    fun revertFilter() {
        withPhysicalDocks = currentPhysicalDocks
        withVirtualDocks = currentVirtualDocks
    }

    fun applyFilter() {
        filterState.value = StationsFilter(withPhysicalDocks, withVirtualDocks)
    }

    fun requestFilterDialog() {
        filterDialogEvent.value = true
    }

    fun setFilterOption(which: Int, isChecked: Boolean) {
        // Any other index is ignored.
        when (which) {
            0 -> withPhysicalDocks = isChecked
            1 -> withVirtualDocks = isChecked
        }
    }

    fun showAllStations() {
        filterState.value = StationsFilter(withPhysicalDocks = true, withVirtualDocks = true)
        filterChangedEvent.value = true
    }

    fun showVirtualStations() {
        // Switches straight to virtual-only stations without touching the pending dialog
        // selection.
        filterState.value = StationsFilter(withPhysicalDocks = false, withVirtualDocks = true)
        filterChangedEvent.value = true
    }

    fun showStationsList() {
        // Fires the change event without changing the filter.
        filterChangedEvent.value = true
    }

    /** Only an open list observes the event, so nothing is kept for a list opened later. */
    fun dismiss() {
        // hasActiveObservers is true only while an observer's lifecycle is at least started.
        if (dismissEvent.hasActiveObservers()) {
            dismissEvent.value = true
        }
    }

}

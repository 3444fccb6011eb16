/*
 * Chooses which stations a list page shows and tells the attached StationsListView how to render
 * them. refreshList picks the source by list type: the nearest stations for the current location,
 * or the store's suggested stations. Both paths pass through filterStations and then showStations,
 * which chooses between the list and an empty notice. subscribe refreshes once and then reruns
 * that path on station-id, suggested-id and location emissions until unsubscribe clears them.
 * Every refresh reads the list type and the two filter flags as shared state.
 */
package no.talrebex.bysykkel.ui.station.list

import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.StationType
import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.pricing.StationStore
import no.talrebex.bysykkel.pricing.UserLocationState
import no.talrebex.bysykkel.trondheim.R

/**
 * Presents the functions for the station list endpoint.
 *
 * This will
 * - fetch the nearest stations from the [StationStore] for the [UserLocation] in the [UserLocationState]
 * - filter the stations on type if requested
 */
class StationListPresenter(
    private val locationRepository: UserLocationState,
    override val stationsRepository: StationStore
) : StationsListPresenter {

    /**
     * This is null while detached, so every view call uses ?. and is skipped rather than failing.
     */
    private var view: StationsListView? = null

    /**
     * Must be set through setListType before applyFilter, subscribe or any refresh, because
     * reading an unset lateinit throws.
     */
    private lateinit var listType: StationListType
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /* Whether the physical and virtual stations should be shown in the list. */
    private var showPhysical = true
    private var showVirtual = true

    companion object

    /**
     * When both flags are true the input is returned as it is. With only physical shown, every
     * station not typed VIRTUAL is kept; with only virtual shown, every station not typed PHYSICAL
     * is kept; with both false the result is empty. For example, [physical A, virtual B] with
     * showVirtual false gives [A].
     */
    private fun filterStations(stations: List<Station>): List<Station> {
        var filteredStations = stations
        if(!showPhysical || !showVirtual) {
            val newStationList = mutableListOf<Station>()
            if(showPhysical) {
                for(s in stations) {
                    if (s.type != StationType.VIRTUAL) {
                        newStationList.add(s)
                    }
                }
                filteredStations = newStationList
            } else if(showVirtual) {
                for(s in stations) {
                    if (s.type != StationType.PHYSICAL) {
                        newStationList.add(s)
                    }
                }
                filteredStations = newStationList
            } else {
                timber.log.Timber.d("Empty stations list filter.")
                filteredStations = emptyList() // Empty list of stations.
            }
        }
        return filteredStations
    }

    private fun onStationsChanged(stationIds: Set<String>) {
        refreshList()
    }

    private fun onMyStationsChanged(stationIds: List<String>) {
        loadMyStations()
    }

    /**
     * The location always goes to the view for the adapter, but only the all-stations list
     * reloads, because getSuggestedStations takes no location.
     */
    private fun onLocationChanged(location: UserLocation) {
        view?.showUserLocation(location)
        if (listType == StationListType.ALL_STATIONS) {
            updateForLocation()
        }
    }

    private fun updateForLocation() {
        // Requires currentLocation to already hold a value, since !! throws otherwise.
        val location = locationRepository.currentLocation.value!!

        if (location is UnknownUserLocation) {
            view?.hideStationsList()
            view?.showEmptyNotice()
            view?.showEmptyImage(R.drawable.ic_large_location_alt)
            view?.showEmptyText(view?.getContext()?.getString(R.string.location_unknown) ?: "")
        } else {
            val nearestStations = stationsRepository.getNearestStations(300, location)
            showStations(filterStations(nearestStations))
        }
    }

    /**
     * Shows or hides the stations lists depending on
     * @param stations The stations list to show if not empty.
     */
    private fun showStations(stations: List<Station>) {
        // The progress bar is hidden on both branches, so the first result of either kind ends the
        // loading state.
        view?.hideProgressBar()
        if (stations.isEmpty()) {
            view?.hideStationsList()
            view?.showEmptyNotice()
            view?.showEmptyImage(R.drawable.illustration_station_list_blank_slate)
            showEmptyState()
        } else {
            view?.hideEmptyNotice()
            view?.showStations(stations)
        }
    }

    private fun refreshList() {
        when (listType) {
            StationListType.ALL_STATIONS -> updateForLocation()
            StationListType.MY_STATIONS -> loadMyStations()
        }
    }

    private fun loadMyStations() {
        showStations(filterStations(stationsRepository.getSuggestedStations()))
    }

    /*
     * Attach / detach.
     */

    override fun detachView() {
        view = null
    }

    override fun applyFilter(filter: StationsFilter) {
        showPhysical = filter.withPhysicalDocks
        showVirtual = filter.withVirtualDocks
        refreshList()
    }

    override fun setListType(listType: String) {
        this.listType = StationListType.valueOf(listType)
    }

    override fun subscribe() {
        refreshList()
        disposables.add(stationsRepository.getStationIdsSubject().subscribe(this::onStationsChanged))
        // Suggested-id changes only affect the user's own list, so the all-stations page skips
        // this subscription.
        if (listType == StationListType.MY_STATIONS) {
            disposables.add(stationsRepository.getSuggestedStationIdsSubject().subscribe(this::onMyStationsChanged))
        }
        disposables.add(locationRepository.currentLocation.subscribe(this::onLocationChanged))
    }

    override fun attachView(view: StationsListView) {
        this.view = view
    }

    override fun unsubscribe() {
        // clear disposes the subscriptions but keeps the CompositeDisposable usable, so a later
        // subscribe on resume can add new ones.
        disposables.clear()
    }

    private fun showEmptyState() {
        val text = when (listType) {
            StationListType.ALL_STATIONS -> view?.getContext()?.getString(R.string.station_list_no_stations_nearby)
            StationListType.MY_STATIONS -> view?.getContext()?.getString(R.string.station_list_your_stations_no_stations)
        }
        // Falls back to an empty string when there is no view or no context.
        view?.showEmptyText(text ?: "")
    }
}

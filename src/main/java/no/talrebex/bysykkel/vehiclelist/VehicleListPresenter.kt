/*
 * Drives the vehicle selection screen. Before start, setStationId and an optional setCategory
 * supply the station and category. start loads the station's vehicles for the user's current
 * location and shows them filtered to the category. Choosing an available vehicle asks the
 * repository to start a trip, stores the trip in SessionState and closes the view. Every
 * subscription goes into one CompositeDisposable, so stop, destroy and every new start cancel
 * pending work, including a trip request that is still running.
 */
package no.talrebex.bysykkel.vehiclelist

import io.reactivex.disposables.CompositeDisposable
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.model.VehicleWithAvailability
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.AuthErrorHandler
import no.talrebex.bysykkel.pricing.StationStore
import no.talrebex.bysykkel.pricing.UserLocationState

/**
 * Lists the vehicles of one category at a station and starts a trip with the one the user picks.
 * Loading runs while the screen is shown; a failed load shows the retry overlay.
 */
class VehicleListPresenter(
    private val analytics: Analytics,
    private val bysykkelService: TripRepository,
    private val locationRepository: UserLocationState,
    private val stationsRepository: StationStore,
    private val networkErrorRepository: AuthErrorHandler
) {

    private var view: VehicleListView? = null
    private var stationId: String? = null
    private var category: VehicleCategory? = null
    /**
     * online starts as true, so setOnline(true) on a presenter that has never been offline does
     * not reload. Only a change from false to true calls start.
     */
    private var online = true
    /**
     * While a trip request is running, this flag makes further taps do nothing. Success, failure
     * and start each clear it.
     */
    private var startingTrip = false
    private val disposables = CompositeDisposable()

    fun setStationId(stationId: String?) {
        this.stationId = stationId
    }

    fun setCategory(category: VehicleCategory) {
        this.category = category
    }

    fun getCategory(): VehicleCategory? = category

    fun attach(view: VehicleListView) {
        this.view = view
    }

    fun stop() {
        // stop keeps the view, so a later start can use it again; destroy also drops the view, so
        // callbacks no longer reach it.
        disposables.clear()
    }

    fun destroy() {
        disposables.clear()
        view = null
    }

    /** Coming back online reloads a list that could not be loaded. */
    fun setOnline(online: Boolean) {
        // For example, setOnline(false) followed by setOnline(true) gives cameOnline true and
        // reloads; setOnline(true) called twice reloads at most once.
        val cameOnline = online && !this.online
        this.online = online
        if (cameOnline) {
            start()
        }
    }

    /** Starts a trip with the vehicle; vehicles that cannot be taken are ignored. */
    fun onVehicleSelected(vehicle: VehicleWithAvailability) {
        val stationId = stationId ?: return
        // Unavailable vehicles and a second tap while a trip is starting are both ignored without
        // any message.
        if (!vehicle.isAvailable || startingTrip) {
            return
        }
        if (!online) {
            view?.showNoConnectionError()
            return
        }
        analytics.trackEvent("Select vehicle", vehicle.category.name)
        startingTrip = true
        view?.showProgress()
        // firstOrError takes only the first trip the stream emits; a stream that completes without
        // emitting goes to the failure path.
        disposables.add(
            bysykkelService.startTripWithVehicle(stationId, vehicle.id, currentLocation())
                .firstOrError()
                .subscribe(
                    { trip -> onTripStarted(stationId, trip) },
                    { error -> onTripStartFailed(error) }
                )
        )
    }

    /** Loads the list, when the screen starts and again from the retry overlay. */
    fun start() {
        val stationId = stationId ?: return
        // Clearing cancels an earlier load and any trip request still running, which is why
        // startingTrip is reset right after.
        disposables.clear()
        startingTrip = false
        view?.hideOverlay()
        // When offline, no request is made and the retry overlay shows the connection error;
        // coming back online through setOnline loads the list again.
        if (!online) {
            view?.hideProgress()
            view?.hideList()
            view?.showOverlay()
            view?.showNoConnectionError()
            return
        }
        view?.showProgress()
        disposables.add(
            bysykkelService.getVehiclesAtStation(stationId, currentLocation())
                .subscribe(
                    { vehicles -> onVehiclesLoaded(vehicles) },
                    { error -> onVehiclesFailed(error) }
                )
        )
    }

    private fun onVehiclesLoaded(vehicles: List<VehicleWithAvailability>) {
        // With no category every vehicle is shown. With a category set, only vehicles whose
        // category equals it are kept, and the view gets the same category.
        val shown = category?.let { category -> vehicles.filter { it.category == category } } ?: vehicles
        view?.hideProgress()
        view?.showList()
        view?.showVehicles(shown, category)
    }

    private fun onVehiclesFailed(error: Throwable) {
        timber.log.Timber.w(error, "Could not load the vehicles at station %s", stationId)
        networkErrorRepository.handleError(error)
        view?.hideProgress()
        view?.hideList()
        view?.showOverlay()
        view?.showGenericError()
    }

    private fun onTripStarted(stationId: String, trip: Trip) {
        startingTrip = false
        // The trip is stored in SessionState before the view is told, so screens that read the
        // session after dismiss already see it.
        SessionState.getInstance().setCurrentTrip(trip)
        view?.hideProgress()
        view?.onStationIdChanged(stationId)
        view?.refreshVehicles()
        view?.dismiss()
    }

    private fun onTripStartFailed(error: Throwable) {
        startingTrip = false
        timber.log.Timber.w(error, "Could not start a trip with the selected vehicle")
        networkErrorRepository.handleError(error)
        view?.hideProgress()
        view?.showGenericError()
        // After a failed trip start, the list is loaded again so that it shows the current
        // availability.
        start()
    }

    /**
     * With no known location value, requests are sent with UnknownUserLocation.
     */
    private fun currentLocation() = locationRepository.currentLocation.value ?: UnknownUserLocation
}

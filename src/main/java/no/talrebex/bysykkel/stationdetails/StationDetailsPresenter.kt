/*
 * Drives the station details panel for one station: it picks a screen state from the station, the
 * session, the user's location and the trip, and then tells the attached view what to draw.
 * updateStationState is the central path: it runs when the station id is set, when vehicle
 * communication changes and whenever the subscription or payment-card streams emit, and then hands
 * the chosen state to applyScreenState for rendering. Category rows, the selected row and the
 * price matrix lines live in presenter-side lists that are rebuilt on each render. An extra-time
 * request on a trip goes through TripRepository, and its result updates the session and the view.
 * A view should be attached before any of this runs, because every view call is null-safe and is
 * simply dropped while no view is attached.
 */
package no.talrebex.bysykkel.stationdetails

import android.net.Uri
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.event.CurrencyFormatter
import no.talrebex.bysykkel.event.DistanceFormatter
import no.talrebex.bysykkel.event.rx.DisposableUtils
import no.talrebex.bysykkel.model.AbilityToUnlock
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.ExtraTimeError
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.model.OnTripState
import no.talrebex.bysykkel.model.PriceMatrixItem
import no.talrebex.bysykkel.model.PriceMatrixItemType
import no.talrebex.bysykkel.model.PriceMatrixLine
import no.talrebex.bysykkel.model.ProductPM
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.StationType
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.model.VehicleCategoryAvailability
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.ConnectivityState
import no.talrebex.bysykkel.pricing.PriceFormatter
import no.talrebex.bysykkel.pricing.StationStore
import no.talrebex.bysykkel.pricing.TripState
import no.talrebex.bysykkel.pricing.UserLocationState
import no.talrebex.bysykkel.pricing.UserStatus
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.type.ExtraTimeErrorCode

/**
 * Receives clicks, flings and state changes from the view through StationDetailsContract. It reads
 * station data and distances from StationStore, the current location from UserLocationState, and
 * trip and user data from the SessionState singleton.
 */
internal class StationDetailsPresenter(
    private val bysykkelService: TripRepository,
    private val locationRepository: UserLocationState,
    private val stationsRepository: StationStore
) : StationDetailsContract {

    /**
     * Set by attachView and cleared by detachView. Every use is a safe call, so work done while
     * detached changes presenter state but draws nothing.
     */
    private var view: StationDetailsView? = null

    /**
     * Index into stationItems. Because available categories come first in that list, an index
     * below the available count always names an available row.
     */
    private var selectedIndex = 0
    /**
     * True only while updateUnlockView has found vehicles and more than one price line. Swipes and
     * the panel toggle check it before they expand the panel.
     */
    private var actionsAvailable = false
    /**
     * Tracks whether the panel is open. It changes only through expandPanel and collapsePanel, and
     * showSelectVehicleCategory reads it to restore the panel after a redraw.
     */
    private var panelExpanded = false

    /**
     * Category rows for the unlock list: available rows first, then unavailable rows, as
     * buildCategoryLists orders them.
     */
    private val stationItems = ArrayList<StationInfoItem>()
    /**
     * Rows for the station header (vehicle categories and docks). Each header builder clears this
     * list and fills it again before passing it to the view.
     */
    private val stationInfoItems = ArrayList<AvailabilityInfo>()
    /**
     * Price lines for the selected category. It is cleared only when the user has a subscription
     * product, so with no product the previous lines stay and are shown again.
     */
    private val priceLines = ArrayList<PriceMatrixLine>()

    /**
     * The state applied last. applyScreenState writes it only after rendering, so the show methods
     * it calls still see the previous state here.
     */
    private var screenState = ScreenState.STATION_INFO

    /**
     * An empty string means no station is selected. Vehicle requests, extra-time requests and
     * ending a trip all refuse to run with it empty.
     */
    private var remoteStationId = ""
    /**
     * Starts true, so the get-started screen wins over every state except a disabled station until
     * setGetStarted(false) is called.
     */
    private var getStarted = true
    /**
     * Passed to the on-trip diagnostics. setCommunicatingWithVehicle re-runs updateStationState
     * every time this changes.
     */
    private val communicatingWithVehicle = AtomicBoolean(false)
    /**
     * Set while a vehicle or extra-time request is pending. As long as it is set, the unlock and
     * extra-time actions stay hidden or disabled even when the device is connected.
     */
    private val extraTimeRequested = AtomicBoolean(false)

    /**
     * Holds the two user-status subscriptions. unsubscribe clears it, so subscribeToUpdates can be
     * called again afterwards.
     */
    private val disposables = CompositeDisposable()
    /**
     * Kept apart from disposables and reassigned through DisposableUtils.add, so unsubscribe does
     * not clear it.
     */
    private var extraTimeDisposable = CompositeDisposable()

    override fun attachView(view: StationDetailsView) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }

    /**
     * Shared first step of every header builder: it empties dock, category and message views and
     * hides unlock actions, so rows from the last state never stay on screen.
     */
    private fun resetViews() {
        view?.clearDockItems()
        view?.clearCategoryItems()
        view?.clearMessage()
        clearUnlockViews()
    }

    /**
     * Connectivity only matters in the two states that have a request action. The action shows
     * only when the device is connected and no request is pending, and any other state ignores the
     * event.
     */
    override fun onUnlockStateChanged(connected: Boolean) {
        when {
            screenState == ScreenState.SELECT_VEHICLE_CATEGORY || screenState == ScreenState.REQUEST_EXTRA_TIME_ENABLED -> {
                setActionsVisible(connected && !extraTimeRequested.get())
            }
            else -> Unit
        }
    }

    /**
     * The destination is the current station. On a trip the route is for biking, toward somewhere
     * to park, and otherwise it is for walking, toward the bikes. Location-unavailable states open
     * system settings instead.
     */
    override fun onNavigateClicked() {
        when (screenState) {
            ScreenState.STATION_INFO_ON_TRIP -> {
                // The station can be missing from the store, or the view detached. In both cases
                // nothing opens and only a debug line is logged.
                val station = stationsRepository.getStation(remoteStationId)
                val targetView = view
                if (station != null && targetView != null) {
                    targetView.openNavigation(
                        buildNavigationUri(
                            lat = station.center.latitude,
                            lng = station.center.longitude,
                            mode = TravelMode.BIKING
                        )
                    )
                } else {
                    timber.log.Timber.d("Could not find station to navigate to")
                }
            }
            // Both location-unavailable states share this branch, so the same button fixes
            // location both on and off a trip.
            ScreenState.UNAVAILABLE_LOCATION_ON_TRIP,
            ScreenState.UNAVAILABLE_LOCATION -> {
                view?.openLocationSettings()
            }
            ScreenState.STATION_INFO -> {
                val station = stationsRepository.getStation(remoteStationId)
                val targetView = view
                if (station != null && targetView != null) {
                    targetView.openNavigation(
                        buildNavigationUri(
                            lat = station.center.latitude,
                            lng = station.center.longitude,
                            mode = TravelMode.WALKING
                        )
                    )
                } else {
                    timber.log.Timber.d("Could not find station to navigate to")
                }
            }
            else -> {
                // Remaining states offer no navigation action, so the click is logged and dropped.
                timber.log.Timber.d("Station details bottom action requested. Undefined. Ignoring.")
            }
        }
    }

    /**
     * Both status streams are observed on the Android main thread, because their handlers re-run
     * updateStationState and touch the view. Errors are only logged, and an error ends that
     * stream's subscription.
     */
    override fun subscribeToUpdates() {
        val hasSubDisposable = UserStatus.hasSubscription
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onSubscriptionUpdated(it) },
                { logSubscriptionError(it) }
            )

        val hasToAddCardDisposable = UserStatus.hasToAddPaymentMethod
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onCardUpdated(it) },
                { logCardError(it) }
            )

        disposables.addAll(hasSubDisposable, hasToAddCardDisposable)
    }

    /**
     * Needs a selected category and a station id. It marks a request as pending and hides the
     * unlock action, and onCancelExtraTimeRequest later clears that mark.
     */
    override fun onRequestVehicleClicked() {
        val vehicleCategory = getSelectedVehicleCategory()
        if (vehicleCategory == null || remoteStationId.isEmpty()) {
            return
        }
        // Set before the view call, so a connectivity event that arrives during the request cannot
        // show the action again.
        extraTimeRequested.set(true)
        setActionsVisible(false)
        view?.requestVehicle(remoteStationId, vehicleCategory)
    }

    /**
     * Runs only with an active trip in the session and a station id. Otherwise the click does
     * nothing and no spinner appears.
     */
    override fun onRequestExtraTime() {
        val trip = SessionState.instance.currentTrip
        val tripId = trip?.id
        if (tripId != null && remoteStationId.isNotEmpty()) {
            extraTimeRequested.set(true)
            setActionsVisible(false)
            view?.prepareExtraTimeRequest()
            view?.showExtraTimeRequesting()

            // The result is not moved to the main thread here. onExtraTimeSuccess and
            // onExtraTimeError run on whatever thread requestExtraTime delivers on.
            val disposable = bysykkelService.requestExtraTime(tripId, remoteStationId)
                .subscribe(
                    { onExtraTimeSuccess(it) },
                    { onExtraTimeError(it) }
                )

            extraTimeDisposable = DisposableUtils.add(extraTimeDisposable, disposable)
        }
    }

    /**
     * Clears the pending flag. Visibility is restored only in the category-selection state, and
     * with connectivity taken into account.
     */
    override fun onCancelExtraTimeRequest() {
        extraTimeRequested.set(false)
        if (screenState == ScreenState.SELECT_VEHICLE_CATEGORY) {
            setActionsVisible(ConnectivityState.isConnected)
        }
    }

    override fun onViewHidden() {
        view?.showOrders()
    }

    /**
     * Stores the flag only. The screen changes on the next updateStationState.
     */
    override fun setGetStarted(getStarted: Boolean) {
        this.getStarted = getStarted
    }

    override fun onRetryClicked() {
        view?.showInvoices()
    }

    // Only vertical flings past both thresholds toggle the panel; horizontal ones are ignored.
    override fun onFling(startX: Float, startY: Float, endX: Float, endY: Float): Boolean {
        if (abs(startX) > abs(endX)) {
            if (abs(startX) > SWIPE_MIN_DISTANCE && abs(startY) > SWIPE_THRESHOLD_VELOCITY) {
                return false
            }
        } else if (abs(endX) > SWIPE_MIN_DISTANCE && abs(endY) > SWIPE_THRESHOLD_VELOCITY) {
            return if (endX > 0) {
                trySwipeUp()
            } else {
                trySwipeDown()
            }
        }
        return false
    }

    /**
     * Collapses only when actions exist and the panel is open, and returns whether the gesture was
     * consumed.
     */
    private fun trySwipeUp(): Boolean {
        return if (actionsAvailable && panelExpanded) {
            collapsePanel()
            view?.animateCollapse()
            true
        } else {
            false
        }
    }

    /**
     * The mirror of trySwipeUp: it expands only when actions exist and the panel is closed.
     */
    private fun trySwipeDown(): Boolean {
        return if (actionsAvailable && !panelExpanded) {
            view?.animateExpand()
            expandPanel()
            true
        } else {
            false
        }
    }

    /**
     * Re-renders after the user picks a category: price lines first, because updateUnlockView uses
     * their count, and then labels and the action button.
     */
    override fun selectItem(index: Int) {
        selectedIndex = index

        refreshPriceMatrix()

        view?.setSelectedCategory(index)
        // The number of available rows, which is also the index just past the last available row,
        // given the ordering from buildCategoryLists.
        val availableCount = stationItems.count { it.isAvailable }

        updateUnlockView(availableCount)

        // Only available rows get labels. The selected row shows its full description and the
        // other rows show their unavailable count. For example, with 3 available rows and
        // selection 1, rows 0 and 2 get unavailable text and row 1 gets its description.
        for (i in 0 until availableCount) {
            val description = if (i == selectedIndex) {
                stationItems[i].description
            } else {
                unavailableText(stationItems[i].availabilityInfo.unavailableOrBroken)
            }
            view?.setCategoryLabel(i, description)
        }

        // A request button replaces the unlock button when the feature toggle allows it for this
        // station type. With no category at the index, the no-vehicles action is shown.
        getSelectedCategoryState()?.let { actionType ->
            val station = stationsRepository.getStation(remoteStationId)
            if (station != null && SessionState.instance.featureToggles.isRequestVehicleEnabled(station.type)) {
                view?.showRequestVehicleButton(actionType)
            } else {
                view?.showUnlockButton(actionType)
            }
        } ?: view?.showNoVehiclesAction()
    }

    override fun onPanelDetailsClicked() {
        view?.showPaymentMethod()
    }

    /**
     * The view animation and the state change run in mirrored order: collapse updates state before
     * animating, and expand animates before updating state.
     */
    override fun onTogglePanel() {
        if (panelExpanded) {
            collapsePanel()
            view?.animateCollapse()
        } else {
            view?.animateExpand()
            expandPanel()
        }
    }

    /**
     * Ending a trip needs the station id, because the dialog is opened for that station. Without
     * it an error is logged and nothing is shown.
     */
    override fun onEndTripClicked() {
        if (remoteStationId.isNotEmpty()) {
            view?.showEndTripDialog(remoteStationId)
        } else {
            timber.log.Timber.e("Cannot end the trip. Remote station id is undefined.")
        }
    }

    override fun onHelpClicked() {
        view?.openHelp()
    }

    override fun onRideInfoClicked() {
        view?.openProductPurchaseOnboarding()
    }

    /**
     * Re-evaluates the screen at once, because the on-trip diagnostics take this flag as input.
     */
    override fun setCommunicatingWithVehicle(communicating: Boolean) {
        timber.log.Timber.d("isCommunicatingWithVehicle: $communicating")
        communicatingWithVehicle.set(communicating)
        updateStationState()
    }

    /**
     * Stops only the user-status subscriptions. The view stays attached and the collected lists
     * are kept.
     */
    override fun unsubscribe() {
        disposables.clear()
    }

    /**
     * Setting the id triggers a full re-render for the new station. If the store has no station
     * with this id, updateStationState returns early and the screen is left as it was.
     */
    override fun setRemoteStationId(remoteStationId: String) {
        this.remoteStationId = remoteStationId
        updateStationState()
    }

    override fun onShowStationDetails() {
        view?.openStationDetails(remoteStationId)
    }

    override fun onRefresh() {
        view?.refresh()
    }

    companion object {
        private const val SWIPE_MIN_DISTANCE = 100
        private const val SWIPE_THRESHOLD_VELOCITY = 100
    }

    /**
     * The only place panelExpanded becomes true, together with drawing the expanded panel.
     */
    private fun expandPanel() {
        view?.showExpandedPanel()
        panelExpanded = true
    }

    /**
     * Builds stationItems from the station's category availability, splitting rows into available
     * and unavailable and then joining them, available first. For example, availability [A(0
     * free), B(2 free)] becomes [B, A].
     */
    private fun buildCategoryLists(station: Station) {
        val categories = ArrayList<StationInfoItem>()
        val unavailable = ArrayList<StationInfoItem>()
        for (item in station.availability.vehicleCategoriesAvailability) {
            val categoryItem = toCategoryItem(item)
            // The subscription cost text needs a Context. With no view attached every row is
            // skipped, and stationItems ends up empty.
            val context = view?.context ?: continue
            val stationInfoItem = StationInfoItem(
                categoryItem,
                PriceFormatter.describeSubscriptionCosts(context, item.category)
            )
            if (stationInfoItem.isAvailable) {
                categories.add(stationInfoItem)
            } else {
                unavailable.add(stationInfoItem)
            }
        }
        stationItems.clear()
        stationItems.addAll(categories)
        stationItems.addAll(unavailable)
    }

    /**
     * Showing the unlock state and setting actionsAvailable go together, so gesture handling
     * matches what is on screen.
     */
    private fun showCanUnlock() {
        view?.showUnlockEnabled()
        actionsAvailable = true
    }

    /**
     * Turns one category's availability into a row. The text is the count followed by the plural
     * resource of the category's action type; for example, 3 available gives "3 " plus the plural
     * for three.
     */
    private fun toCategoryItem(availability: VehicleCategoryAvailability): AvailabilityInfo {
        val actionType = ActionType.fromVehicleCategory(availability.category)
        val description = "${availability.availableCount} ${view?.context?.resources?.getQuantityString(actionType.pluralRes, availability.availableCount)}"
        return AvailabilityInfo(
            availability.availableCount,
            description,
            availability.unavailableCount,
            actionType
        )
    }

    /**
     * Shown only to super users. Locale.ROOT keeps the lowercase state name the same on every
     * device locale.
     */
    private fun logStationState(station: Station) {
        if (SessionState.instance.isSuperUser) {
            val stateText = station.state.name.lowercase(Locale.ROOT)
            view?.showMessage("\uD83D\uDCAA state: $stateText", AdditionalInfoType.SECONDARY)
        }
    }

    /**
     * Returns an empty string with no view attached. Otherwise it formats the store's distance to
     * this station into the meters-away string.
     */
    private fun buildDistanceText(station: Station): String {
        val context = view?.context ?: return ""
        return context.getString(
            R.string.meters_away,
            DistanceFormatter.formatDistance(stationsRepository.getDistance(station.remoteId))
        )
    }

    /**
     * Draws every row in stationItems, clamps selectedIndex to the available rows, and then
     * refreshes prices and the unlock state from the available count.
     */
    private fun refreshCategoryList() {
        val items = stationItems
        val groups = items.groupBy { it.isAvailable }
        val availableItems = groups[true]?.size ?: 0
        val unavailableItems = groups[false]?.size ?: 0

        items.forEachIndexed { idx, item ->
            if (item.isAvailable) {
                // The text is built the same way as in toCategoryItem, but here a missing view
                // gives an empty plural part.
                val description = """${item.availabilityInfo.count()} ${view?.context?.resources?.getQuantityString(item.availabilityInfo.actionType.pluralRes, item.availabilityInfo.count()) ?: ""}"""
                val unavailable = unavailableText(item.availabilityInfo.unavailableOrBroken)
                view?.showAvailableCategory(idx, item, description, unavailable)
            } else {
                val unavailable = unavailableText(item.availabilityInfo.unavailableOrBroken)
                view?.showUnavailableCategory(item, unavailable)
            }
        }

        // An index outside the available rows falls back to the first row, or to -1 when there are no
        // rows at all. For example, with 2 available rows and selectedIndex 3, the index becomes
        // 0.
        if (selectedIndex < 0 || selectedIndex >= availableItems) {
            selectedIndex = if (items.isEmpty()) -1 else 0
        }

        // The selection is highlighted only when there is a real choice: at least two available
        // rows, or one available row beside unavailable ones. With a single available row and
        // nothing else, no selection is drawn.
        if (selectedIndex != -1 && (availableItems > 1 ||
                (availableItems == 1 && unavailableItems > 0))
        ) {
            view?.setSelectedCategory(selectedIndex)

            val description = items.getOrNull(selectedIndex)?.description ?: ""
            view?.setCategoryLabel(selectedIndex, description)
        }

        // Must come before updateUnlockView, because hasPriceOptions reads the refreshed
        // priceLines size.
        refreshPriceMatrix()
        updateUnlockView(availableItems)
    }

    /**
     * Builds a directions link for the public maps service with the station as destination. For
     * example, biking to 63.4,10.4 gives destination=63.4,10.4, travelmode=bicycling and
     * layer=bicycling, while walking omits the layer.
     */
    private fun buildNavigationUri(lat: Double, lng: Double, mode: TravelMode): Uri {
        val uriBuilder = Uri.parse("https://www.google.com/maps/dir/?api=1").buildUpon()
            .appendQueryParameter("destination", "$lat,$lng")
            .appendQueryParameter("travelmode", mode.apiName)

        if (mode == TravelMode.BIKING) {
            uriBuilder.appendQueryParameter("layer", "bicycling")
        }
        return uriBuilder.build()
    }

    /**
     * Rebuilds priceLines for the selected category from the user's subscription product and
     * redraws all price lines in the view.
     */
    private fun refreshPriceMatrix() {

        // An unlock fee of exactly 0.0 reads as "included"; any other price goes through
        // CurrencyFormatter.
        fun createUnlockLine(item: PriceMatrixItem): PriceMatrixLine {
            val description = view?.context?.getString(R.string.unlock) ?: ""
            val price = if (item.pricePerPeriod == 0.0) {
                view?.context?.getString(R.string.price_matrix_included) ?: ""
            } else {
                CurrencyFormatter.formatPrice(item.pricePerPeriod)
            }
            return PriceMatrixLine(description, price)
        }

        // Finds the matrix for this vehicle category in the product. With no match, or no view for
        // formatting, it returns an empty list.
        fun buildPriceLines(pm: ProductPM, category: VehicleCategory): List<PriceMatrixLine> {
            val items = ArrayList<PriceMatrixLine>()
            val priceMatrix =
                pm.connectionPriceMatrices?.firstOrNull { it.vehicleCategory == category }?.priceMatrix
            if (priceMatrix == null) {
                return items
            }

            val lastInfinite = priceMatrix.isLastPeriodInfinite
            val context = view?.context ?: return items
            // Each period line starts where the previous one ended: PriceFormatter returns the
            // line together with the next start time, which is carried to the next period.
            var startTime = 0
            priceMatrix.items.forEachIndexed { index, matrixItem ->
                val line = when (matrixItem.type) {
                    PriceMatrixItemType.UNLOCK -> {
                        createUnlockLine(matrixItem)
                    }
                    PriceMatrixItemType.PERIOD -> {
                        // Only the last item may be open-ended, and only when the matrix marks its
                        // last period as infinite. For example, with 3 items, the period at index
                        // 2 is infinite and the one at index 1 is not.
                        val infinite = lastInfinite && (index == priceMatrix.items.size - 1)
                        val pair = PriceFormatter.buildPriceMatrixLine(context, matrixItem, startTime, infinite)
                        startTime = pair.second
                        pair.first
                    }
                    else -> {
                        null
                    }
                }

                if (line != null) {
                    items.add(line)
                }
            }
            return items
        }

        // Without a subscription product the list is left as it was, so the previous category's
        // lines are drawn again below.
        val product = SessionState.instance.currentUser?.subscription?.product
        if (product != null) {
            priceLines.clear()
            val category = getSelectedVehicleCategory()
            if (category != null) {
                priceLines.addAll(buildPriceLines(product, category))
            }
        }

        view?.clearPriceLines()
        priceLines.forEach { view?.addPriceLine(it) }
    }

    /**
     * With vehicles available and more than one price line, the unlock state is shown. Otherwise
     * actions are hidden and the panel is collapsed.
     */
    private fun updateUnlockView(availableCount: Int) {
        if (hasPriceOptions(availableCount)) {
            showCanUnlock()
        } else {
            hideAvailableState()
            collapsePanel()
        }
    }

    /**
     * Null when selectedIndex is -1 or beyond the list, which callers treat as "no vehicles".
     */
    private fun getSelectedCategoryState(): ActionType? {
        return stationItems.getOrNull(selectedIndex)?.availabilityInfo?.actionType
    }

    /**
     * Picks the screen state in priority order: disabled station, then get-started, then on-trip
     * diagnostics, then unlock diagnostics. The result is then rendered through applyScreenState.
     */
    override fun updateStationState() {
        val sessionState = SessionState.instance
        // The session's trip, which the on-trip screens below read too (TripState follows it later,
        // so it can still show a trip the session has just cleared).
        val hasActiveTrip = sessionState.currentTrip != null
        val station = stationsRepository.getStation(remoteStationId) ?: return
        // Asserts that a location value exists. If the location state has never emitted one, this
        // throws.
        val userLocation: UserLocation = locationRepository.currentLocation.value!!

        // A disabled station wins over get-started and trip checks. For example, a disabled
        // station during a trip still shows STATION_IS_UNAVAILABLE.
        val newState = when {
            !station.isEnabled -> ScreenState.STATION_IS_UNAVAILABLE
            getStarted -> ScreenState.GET_STARTED
            hasActiveTrip -> {
                // On-trip results are grouped so that the three location problems share one
                // screen. Results not listed fall back to plain on-trip station info.
                when (UnlockDiagnosticsFormatter.getOnTripState(
                    currentState = sessionState,
                    station = station,
                    communicatingWithVehicle = communicatingWithVehicle.get(),
                    userLocation = userLocation,
                    withinLockBounds = stationsRepository.isWithinLockBounds(station),
                    hasActiveTrip = hasActiveTrip
                )) {
                    OnTripState.VIRTUALLY_DOCKABLE -> ScreenState.DOCKABLE_AS_VIRTUAL_STATION_INFO_ON_TRIP
                    OnTripState.STATION_IS_UNAVAILABLE -> ScreenState.STATION_IS_UNAVAILABLE
                    OnTripState.VIRTUAL_PARKING_NOT_SUPPORTED -> ScreenState.VIRTUAL_PARKING_NOT_SUPPORTED_ON_TRIP
                    OnTripState.LOCATION_IS_UNAVAILABLE,
                    OnTripState.LOCATION_NOT_FRESH,
                    OnTripState.LOCATION_NOT_ACCURATE -> ScreenState.UNAVAILABLE_LOCATION_ON_TRIP
                    OnTripState.REQUEST_EXTRA_TIME_NOT_ALLOWED -> ScreenState.REQUEST_EXTRA_TIME_DISABLED
                    OnTripState.REQUEST_EXTRA_TIME_ALLOWED -> ScreenState.REQUEST_EXTRA_TIME_ENABLED
                    else -> ScreenState.STATION_INFO_ON_TRIP
                }
            }
            else -> {
                val hasActiveTripForUnlock = sessionState.currentTrip != null
                // Unlock results map one to one onto screens, except the three location problems,
                // which share UNAVAILABLE_LOCATION. Results not listed fall back to plain station
                // info.
                when (UnlockDiagnosticsFormatter.getAbilityToUnlock(
                    sessionState,
                    station,
                    userLocation,
                    stationsRepository.isWithinUnlockBounds(station),
                    hasActiveTripForUnlock
                )) {
                    AbilityToUnlock.UNLOCKABLE -> ScreenState.SELECT_VEHICLE_CATEGORY
                    AbilityToUnlock.STATION_IS_UNAVAILABLE -> ScreenState.STATION_IS_UNAVAILABLE
                    AbilityToUnlock.LOCATION_IS_UNAVAILABLE,
                    AbilityToUnlock.LOCATION_NOT_FRESH,
                    AbilityToUnlock.LOCATION_NOT_ACCURATE -> ScreenState.UNAVAILABLE_LOCATION
                    AbilityToUnlock.NO_AVAILABLE_VEHICLES -> ScreenState.STATION_INFO_NO_AVAILABLE_VEHICLES
                    AbilityToUnlock.MISSING_SUBSCRIPTION -> ScreenState.BUY_SUBSCRIPTION
                    AbilityToUnlock.MISSING_PAYMENT_CARD -> ScreenState.ADD_CARD
                    AbilityToUnlock.EXPIRED_PAYMENT_CARD -> ScreenState.UPDATE_EXPIRED_CARD
                    AbilityToUnlock.HAS_UNPAID_ORDERS -> ScreenState.RESOLVE_UNPAID_ORDERS
                    AbilityToUnlock.HAS_UNPAID_INVOICES -> ScreenState.RESOLVE_UNPAID_INVOICES
                    AbilityToUnlock.ACCOUNT_SUSPENDED -> ScreenState.RESOLVE_SUSPENDED_ACCOUNT
                    else -> ScreenState.STATION_INFO
                }
            }
        }
        applyScreenState(newState, station, sessionState)
    }

    private fun getSelectedVehicleCategory(): VehicleCategory? {
        return getSelectedCategoryState()?.vehicleCategory
    }

    /**
     * Zero gives an empty string, so fully working stations show no unavailable text. A missing
     * view also gives empty text.
     */
    private fun unavailableText(count: Int): String {
        if (count == 0) {
            return ""
        }
        return view?.context?.resources?.let {
            "$count ${it.getQuantityString(R.plurals.plural_unavailable, count)}"
        } ?: ""
    }

    /**
     * The only place panelExpanded becomes false, together with drawing the collapsed panel.
     */
    private fun collapsePanel() {
        view?.showCollapsedPanel()
        panelExpanded = false
    }

    /**
     * Hides actions and draws the collapsed panel but leaves panelExpanded unchanged, so a later
     * showSelectVehicleCategory can restore the panel as the user left it.
     */
    private fun clearUnlockViews() {
        view?.hideAvailableActions()
        view?.showCollapsedPanel()
    }

    private fun hideAvailableState() {
        view?.hideAvailableActions()
        actionsAvailable = false
    }

    /**
     * Requires more than one price line. For example, 2 vehicles with only an unlock line still
     * count as no options.
     */
    private fun hasPriceOptions(count: Int): Boolean {
        return count > 0 && priceLines.size > 1
    }

    /**
     * Clears the pending flag and keeps extra time disabled after success. The new extra time is
     * stored in the session before the trip is read back for the last-attempt check.
     */
    private fun onExtraTimeSuccess(extraTime: ExtraTime) {
        extraTimeRequested.set(false)
        view?.hideExtraTimeProgress()
        view?.setExtraTimeEnabled(false)
        SessionState.instance.setExtraTime(extraTime)
        val trip = SessionState.instance.currentTrip
        val isLastAttempt = UnlockDiagnosticsFormatter.isLastExtraTimeAttempt(trip?.rentalDetails)
        view?.showExtraTimeAdded(extraTime.durationInMinutes, isLastAttempt)
        view?.showExtraTime(extraTime)
    }

    /**
     * Server rejections with an error code disable the request and show a specific message. Any
     * other failure shows a generic message and re-enables the request only when the device is
     * connected and the screen is still the extra-time-enabled state.
     */
    private fun onExtraTimeError(error: Throwable?) {
        extraTimeRequested.set(false)
        view?.hideExtraTimeProgress()
        when (error) {
            is ExtraTimeError -> {
                view?.setExtraTimeEnabled(false)

                // Codes not listed fall back to the generic message.
                val message = when (error.errorCode) {
                    ExtraTimeErrorCode.DOCK_GROUP_NOT_FULL -> {
                        R.string.additional_minutes_error_dock_group_not_full
                    }
                    ExtraTimeErrorCode.TRIP_NOT_IN_PROGRESS -> {
                        R.string.additional_minutes_error_trip_not_in_progress
                    }
                    ExtraTimeErrorCode.TRIP_ADDITIONAL_MINUTES_DISABLED_BY_SYSTEM -> {
                        R.string.additional_minutes_error_disabled_by_system
                    }
                    ExtraTimeErrorCode.TRIP_ADDITIONAL_FREE_TIME_NOT_ENDED -> {
                        R.string.additional_minutes_error_free_time_not_ended
                    }
                    ExtraTimeErrorCode.NOT_ALLOWED_TIME_TO_REQUEST -> {
                        R.string.additional_minutes_error_not_allowed_time_to_request
                    }
                    ExtraTimeErrorCode.EXCEED_MAX_REQUESTED_AMOUNT_ADDITIONAL_MINUTES -> {
                        R.string.additional_minutes_error_exceed_max_requested_periods
                    }
                    else -> {
                        R.string.something_went_wrong
                    }
                }
                view?.showExtraTimeError(message)
            }
            else -> {
                view?.showExtraTimeError(R.string.something_went_wrong)
                val isConnected = ConnectivityState.isConnected
                view?.setExtraTimeEnabled(isConnected && screenState == ScreenState.REQUEST_EXTRA_TIME_ENABLED)
            }
        }
    }

    /**
     * The emitted value is unused; any change simply re-evaluates the whole screen.
     */
    private fun onSubscriptionUpdated(hasSubscription: Boolean) {
        updateStationState()
    }

    private fun logSubscriptionError(error: Throwable?) {
        timber.log.Timber.e(error, "Error on getting subscription info for user")
    }

    private fun onCardUpdated(hasToAddCard: Boolean) {
        updateStationState()
    }

    private fun logCardError(error: Throwable?) {
        timber.log.Timber.e(error, "Error on getting card info for user")
    }

    /**
     * Shows or hides the unlock action in the view. Callers have already combined connectivity and
     * the pending flag into isVisible.
     */
    private fun setActionsVisible(isVisible: Boolean) {
        if (isVisible) {
            view?.showUnlockAction()
        } else {
            view?.hideUnlockAction()
        }
    }

    /**
     * Uses the full station header and a PRIMARY message, and offers the card action. The message
     * text comes from Gestalt and falls back to empty.
     */
    private fun showAddCardState(station: Station) {
        updateStationHeader(station)
        view?.clearStatus()
        val message = Gestalt.current()
            .form(view?.context, Gestalt.TranslationId.NEED_ADD_CARD_TO_RIDE)
            ?: ""
        view?.showMessage(message, AdditionalInfoType.PRIMARY)
        view?.showCardAction()
    }

    private fun showBuySubscriptionState(station: Station) {
        updateStationHeader(station)
        view?.clearStatus()
        val message = Gestalt.current()
            .form(view?.context, Gestalt.TranslationId.NEED_VALID_SUBSCRIPTION_TO_RIDE)
            ?: ""
        view?.showMessage(message, AdditionalInfoType.PRIMARY)
        view?.showSubscriptionAction()
    }

    private fun showGetStartedState(station: Station) {
        updateStationHeader(station)
        view?.clearStatus()
        view?.showGetStartedAction()
    }

    /**
     * Shows the dock-only header and explains why extra time is unavailable when the diagnostics
     * give a known reason. The request stays disabled whatever the reason.
     */
    private fun showExtraTimeDisabled(station: Station, sessionState: SessionState) {
        showDockableStationInfo(station)
        // Asserts an active trip, which holds when this state comes from the on-trip branch of
        // updateStationState.
        val trip = sessionState.currentTrip!!
        val extraTimeResult = UnlockDiagnosticsFormatter.getExtraTimeResult(trip, sessionState)

        when (extraTimeResult) {
            UnlockDiagnosticsFormatter.ExtraTimeResult.ALREADY_ACTIVE -> {
                val message = view?.context?.getString(R.string.additional_minutes_error_free_time_not_ended)
                if (message != null) {
                    view?.showMessage(message, AdditionalInfoType.SECONDARY)
                } else {
                    view?.clearMessage()
                }
            }
            UnlockDiagnosticsFormatter.ExtraTimeResult.MAX_ATTEMPTS_REACHED -> {
                val message = view?.context?.getString(R.string.additional_minutes_error_exceed_max_requested_periods)
                if (message != null) {
                    view?.showMessage(message, AdditionalInfoType.SECONDARY)
                } else {
                    view?.clearMessage()
                }
            }
            else -> {
                view?.clearMessage()
            }
        }

        view?.setExtraTimeEnabled(false)
    }

    /**
     * The message warns about the last attempt when that applies, and otherwise says there is no
     * parking. The request is enabled only when connected and no request is pending.
     */
    private fun showExtraTimeEnabled(station: Station, sessionState: SessionState) {
        showDockableStationInfo(station)
        val trip = sessionState.currentTrip
        val isLastAttempt = UnlockDiagnosticsFormatter.isLastExtraTimeAttempt(trip?.rentalDetails)

        val messageResId = if (isLastAttempt) {
            R.string.additional_minutes_last_attempt
        } else {
            R.string.no_available_parking
        }
        val message = view?.context?.getString(messageResId)
        if (message != null) {
            view?.showMessage(message, AdditionalInfoType.SECONDARY)
        } else {
            view?.clearMessage()
        }

        val isConnected = ConnectivityState.isConnected
        val isRequestEnabled = isConnected && !extraTimeRequested.get()
        view?.setExtraTimeEnabled(isRequestEnabled)
    }

    private fun showSuspendedAccount(station: Station) {
        updateStationHeader(station)
        view?.clearStatus()
        view?.showMessage(
            view?.context?.getString(R.string.profile_penalties_blocked_title) ?: "",
            AdditionalInfoType.PRIMARY
        )
        view?.showSuspendedAction()
    }

    private fun showUnpaidInvoices(station: Station) {
        updateStationHeader(station)
        view?.clearStatus()
        view?.showMessage(
            view?.context?.getString(R.string.unpaid_invoices_warning) ?: "",
            AdditionalInfoType.PRIMARY
        )
        view?.showUnpaidInvoicesAction()
    }

    private fun showUnpaidOrders(station: Station) {
        updateStationHeader(station)
        view?.clearStatus()
        view?.showMessage(
            view?.context?.getString(R.string.unpaid_orders_warning) ?: "",
            AdditionalInfoType.PRIMARY
        )
        view?.showUnpaidOrdersAction()
    }

    /**
     * Rebuilds the category list from scratch, then chooses the action button for the selected
     * category, or the no-vehicles action when there is none.
     */
    private fun showSelectVehicleCategory(station: Station, sessionState: SessionState) {
        setStationTitle(station)
        resetViews()

        stationItems.clear()
        buildCategoryLists(station)
        // Depends on buildCategoryLists having just filled stationItems, and it clamps
        // selectedIndex before getSelectedCategoryState reads it.
        refreshCategoryList()

        view?.clearStatus()

        val actionType = getSelectedCategoryState()
        if (actionType == null) {
            view?.showNoVehiclesAction()
        } else {
            if (sessionState.featureToggles.isRequestVehicleEnabled(station.type)) {
                view?.showRequestVehicleButton(actionType)
            } else {
                view?.showUnlockButton(actionType)
            }
            val isConnected = ConnectivityState.isConnected
            setActionsVisible(isConnected && !extraTimeRequested.get())
        }
        logStationState(station)

        // resetViews above always draws a collapsed panel, so the saved expansion state is drawn
        // again here.
        if (panelExpanded) {
            view?.showExpandedPanel()
        } else {
            view?.showCollapsedPanel()
        }
    }

    /**
     * Renders the chosen state first and records it afterwards. The when covers every ScreenState
     * value.
     */
    private fun applyScreenState(newState: ScreenState, station: Station, sessionState: SessionState) {
        when (newState) {
            ScreenState.DOCKABLE_AS_VIRTUAL_STATION_INFO_ON_TRIP -> {
                showDockableVirtualStation(station)
            }
            ScreenState.STATION_INFO_ON_TRIP -> {
                showStationInfoOnTrip(station)
            }
            ScreenState.UNAVAILABLE_LOCATION_ON_TRIP -> {
                showUnavailableLocationOnTrip(station)
            }
            ScreenState.SELECT_VEHICLE_CATEGORY -> {
                showSelectVehicleCategory(station, sessionState)
            }
            ScreenState.STATION_INFO_NO_AVAILABLE_VEHICLES -> {
                showNoAvailableVehicles(station)
            }
            ScreenState.STATION_INFO -> {
                showStationInfo(station)
            }
            ScreenState.UNAVAILABLE_LOCATION -> {
                showUnavailableLocation(station)
            }
            ScreenState.STATION_IS_UNAVAILABLE -> {
                showStationUnavailable(station)
            }
            ScreenState.VIRTUAL_PARKING_NOT_SUPPORTED_ON_TRIP -> {
                showVirtualParkingNotSupported(station)
            }
            ScreenState.GET_STARTED -> {
                showGetStartedState(station)
            }
            ScreenState.BUY_SUBSCRIPTION -> {
                showBuySubscriptionState(station)
            }
            ScreenState.ADD_CARD -> {
                showAddCardState(station)
            }
            ScreenState.UPDATE_EXPIRED_CARD -> {
                showExpiredCard(station)
            }
            ScreenState.RESOLVE_UNPAID_ORDERS -> {
                showUnpaidOrders(station)
            }
            ScreenState.RESOLVE_UNPAID_INVOICES -> {
                showUnpaidInvoices(station)
            }
            ScreenState.RESOLVE_SUSPENDED_ACCOUNT -> {
                showSuspendedAccount(station)
            }
            ScreenState.REQUEST_EXTRA_TIME_DISABLED -> {
                showExtraTimeDisabled(station, sessionState)
            }
            ScreenState.REQUEST_EXTRA_TIME_ENABLED -> {
                showExtraTimeEnabled(station, sessionState)
            }
        }
        screenState = newState
    }

    private fun showNoAvailableVehicles(station: Station) {
        updateStationHeader(station)
        view?.clearStatus()
        logStationState(station)
        view?.showNoVehiclesAction()
    }

    /**
     * The on-trip header lists docks before categories and adds the distance to the station.
     */
    private fun showStationInfoOnTrip(station: Station) {
        updateTripStationInfo(station)
        logStationState(station)
        view?.setDistanceText(buildDistanceText(station))
    }

    private fun showStationInfo(station: Station) {
        updateStationHeader(station)
        view?.showStationInfoView()
        logStationState(station)
        view?.setDistanceText(buildDistanceText(station))
    }

    /**
     * Super users also see the header rows and an offline state message. Everyone else sees only
     * the title with the offline view.
     */
    private fun showStationUnavailable(station: Station) {
        setStationTitle(station)
        resetViews()
        if (SessionState.instance.isSuperUser) {
            stationInfoItems.clear()
            addVehicleCategoryItems(station)
            addDockItems(station)
            view?.setStationInfoItems(stationInfoItems)
            view?.showMessage("\uD83D\uDCAA state: offline", AdditionalInfoType.SECONDARY)
        }
        view?.showStationInfoView()
        view?.showStationOffline()
    }

    private fun showUnavailableLocationOnTrip(station: Station) {
        updateTripStationInfo(station)
        view?.showLocationUnavailable()
    }

    private fun showUnavailableLocation(station: Station) {
        updateStationHeader(station)
        view?.showStationInfoView()
        view?.showLocationUnavailable()
        val message = Gestalt.current()
            .form(view?.context, Gestalt.TranslationId.LOCATION_TO_UNLOCK_SHORT_EXPLANATION)
            ?: ""
        view?.showMessage(message, AdditionalInfoType.SECONDARY)
    }

    private fun showExpiredCard(station: Station) {
        updateStationHeader(station)
        view?.clearStatus()
        view?.showMessage(
            view?.context?.getString(R.string.unlock_message_payment_card_expired) ?: "",
            AdditionalInfoType.PRIMARY
        )
        view?.showCardAction()
    }

    /**
     * Reuses the on-trip station info and adds a message that a smart lock is needed to park here.
     */
    private fun showVirtualParkingNotSupported(station: Station) {
        showStationInfoOnTrip(station)
        val message = view?.context?.getString(R.string.smart_lock_required_to_park)
        view?.showMessage(message ?: "", AdditionalInfoType.SECONDARY)
    }

    /**
     * Shows docks only, no categories, plus the smart-lock parking message and virtual parking
     * info.
     */
    private fun showDockableVirtualStation(station: Station) {
        showDockableStationInfo(station)
        val message = view?.context?.getString(R.string.you_may_park_with_smart_lock)
        if (message != null) {
            view?.showMessage(message, AdditionalInfoType.SECONDARY)
        } else {
            view?.clearMessage()
        }
        view?.showVirtualParkingInfo()
    }

    /**
     * Off-trip header: title, cleared views, then category rows followed by dock rows.
     */
    private fun updateStationHeader(station: Station) {
        setStationTitle(station)
        resetViews()
        stationInfoItems.clear()
        addVehicleCategoryItems(station)
        addDockItems(station)
        view?.setStationInfoItems(stationInfoItems)
    }

    /**
     * Physical stations get a physical dock row and virtual stations a virtual one. Any other type
     * gets both, physical first.
     */
    private fun addDockItems(station: Station) {
        when (station.type) {
            StationType.PHYSICAL -> {
                addDockItem(station, true)
            }
            StationType.VIRTUAL -> {
                addDockItem(station, false)
            }
            else -> {
                addDockItem(station, true)
                addDockItem(station, false)
            }
        }
    }

    /**
     * Like updateStationHeader but with dock rows first, since a rider on a trip needs somewhere
     * to park, and it also shows the info view.
     */
    private fun updateTripStationInfo(station: Station) {
        setStationTitle(station)
        resetViews()
        stationInfoItems.clear()
        addDockItems(station)
        addVehicleCategoryItems(station)
        view?.setStationInfoItems(stationInfoItems)
        view?.showStationInfoView()
    }

    /**
     * A virtual dock row with infinite parking shows a symbol in place of the number, but the
     * plural still uses the numeric virtual count. Broken locks are counted only for physical
     * docks.
     */
    private fun addDockItem(station: Station, isPhysical: Boolean) {
        val count = if (isPhysical) {
            station.availablePhysicalDocks.toString()
        } else if (station.hasInfiniteParkingSpace()) {
            "\u221E"
        } else {
            station.availableVirtualDocks.toString()
        }
        val availableCount = if (isPhysical) {
            station.availablePhysicalDocks
        } else {
            station.availableVirtualDocks
        }
        val actionType = if (isPhysical) {
            ActionType.PHYSICAL_PARKING
        } else {
            ActionType.VIRTUAL_PARKING
        }
        val description = "$count ${view?.context?.resources?.getQuantityString(actionType.pluralRes, availableCount)}"
        val brokenLocks = if (isPhysical) station.brokenLocks else 0
        stationInfoItems.add(AvailabilityInfo(availableCount, description, brokenLocks, actionType))
    }

    private fun setStationTitle(station: Station) {
        view?.setHeader(station.title, station.subtitle)
    }

    private fun addVehicleCategoryItems(station: Station) {
        for (availability in station.availability.vehicleCategoriesAvailability) {
            stationInfoItems.add(toCategoryItem(availability))
        }
    }

    /**
     * Shows dock rows only and clears the status, the base for the extra-time and virtual-parking
     * screens.
     */
    private fun showDockableStationInfo(station: Station) {
        setStationTitle(station)
        resetViews()
        stationInfoItems.clear()
        addDockItems(station)
        view?.setStationInfoItems(stationInfoItems)
        view?.clearStatus()
    }

    /**
     * apiName is the value sent as the travelmode query parameter in buildNavigationUri.
     */
    internal enum class TravelMode(val apiName: String) {
        WALKING("walking"),
        BIKING("bicycling")
    }

    /**
     * The screens updateStationState can choose. The value last rendered gates connectivity
     * handling, navigation and extra-time error recovery.
     */
    internal enum class ScreenState {
        STATION_INFO,
        STATION_INFO_NO_AVAILABLE_VEHICLES,
        SELECT_VEHICLE_CATEGORY,
        STATION_INFO_ON_TRIP,
        DOCKABLE_AS_VIRTUAL_STATION_INFO_ON_TRIP,
        UNAVAILABLE_LOCATION,
        UNAVAILABLE_LOCATION_ON_TRIP,
        STATION_IS_UNAVAILABLE,
        VIRTUAL_PARKING_NOT_SUPPORTED_ON_TRIP,
        GET_STARTED,
        BUY_SUBSCRIPTION,
        ADD_CARD,
        UPDATE_EXPIRED_CARD,
        RESOLVE_UNPAID_ORDERS,
        RESOLVE_UNPAID_INVOICES,
        RESOLVE_SUSPENDED_ACCOUNT,
        REQUEST_EXTRA_TIME_DISABLED,
        REQUEST_EXTRA_TIME_ENABLED
    }
}

package no.talrebex.bysykkel.stationdetails

/**
 * The station details presenter, as its fragment drives it. The presenter implements the abstract
 * members; the members with bodies are the names the fragment uses for them.
 */
interface StationDetailsContract {

    fun attachView(view: StationDetailsView)
    fun detachView()
    fun subscribeToUpdates()
    fun unsubscribe()

    fun setRemoteStationId(remoteStationId: String)
    fun setGetStarted(getStarted: Boolean)
    fun onUnlockStateChanged(connected: Boolean)
    fun setCommunicatingWithVehicle(communicating: Boolean)
    fun onActiveTripChanged()

    fun onNavigateClicked()
    fun onTogglePanel()
    fun onFling(startX: Float, startY: Float, endX: Float, endY: Float): Boolean
    fun selectItem(index: Int)
    fun onRequestVehicleClicked()
    fun onRequestExtraTime()
    fun onCancelExtraTimeRequest()
    fun onEndTripClicked()
    fun onShowStationDetails()
    fun onRefresh()

    /** The handlers of the buttons that fix what blocks an unlock (see the fragment's names below). */
    fun onRetryClicked()
    fun onPanelDetailsClicked()
    fun onHelpClicked()
    fun onRideInfoClicked()
    fun onViewHidden()

    // ---- the fragment's names ----

    fun onViewDestroyed() = detachView()

    fun onStart() = subscribeToUpdates()

    fun onStop() = unsubscribe()

    fun setInPreview(inPreview: Boolean) = setGetStarted(inPreview)

    fun setOnline(online: Boolean) = onUnlockStateChanged(online)

    fun setCommWithVehicle(communicating: Boolean) = setCommunicatingWithVehicle(communicating)

    /** Directions to the station, or the location settings when the location is missing. */
    fun onBottomTextActionClicked() = onNavigateClicked()

    fun onPricingDetailsClicked() = onTogglePanel()

    fun handleFling(dx: Float, velocityX: Float, dy: Float, velocityY: Float): Boolean =
        onFling(dx, velocityX, dy, velocityY)

    fun onVehicleItemClicked(index: Int) = selectItem(index)

    fun onVehicleActionClicked() = onRequestVehicleClicked()

    fun onExtraTimeClicked() = onRequestExtraTime()

    /** A finished or failed vehicle request of the trip: the action button may show again. */
    fun onStationUpdateEvent() = onCancelExtraTimeRequest()

    /** A tap on the sheet centres the map on its station. */
    fun onViewClicked() = onShowStationDetails()

    fun onGetStartedClicked() = onRefresh()

    /** Suspended account: the support chat. */
    fun onResolveClicked() = onHelpClicked()

    /** Missing or expired card: the payment method. */
    fun onAddCardClicked() = onPanelDetailsClicked()

    /** No subscription: the product purchase. */
    fun onBuySubscriptionClicked() = onRideInfoClicked()

    /** Unpaid invoices: the invoices. */
    fun onResolveDetailsClicked() = onRetryClicked()

    /** Unpaid orders: the orders. */
    fun onResolveLocationClicked() = onViewHidden()
}

package no.talrebex.bysykkel.stationdetails

/** The station details presenter, as its fragment drives it. */
interface StationDetailsContract {

    fun attachView(view: StationDetailsView)
    fun detachView()
    fun subscribeToUpdates()
    fun unsubscribe()

    fun setRemoteStationId(remoteStationId: String)
    fun setGetStarted(getStarted: Boolean)
    fun onUnlockStateChanged(connected: Boolean)
    fun setCommunicatingWithVehicle(communicating: Boolean)
    fun updateStationState()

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

    /** The handlers of the buttons that fix what blocks an unlock. */
    fun onRetryClicked()
    fun onPanelDetailsClicked()
    fun onHelpClicked()
    fun onRideInfoClicked()
    fun onViewHidden()
}

package no.talrebex.bysykkel.vehiclelist

import android.content.Context
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.model.VehicleWithAvailability

/**
 * The vehicle list as its presenter drives it.
 */
interface VehicleListView {

    fun getHostContext(): Context?

    fun showVehicles(vehicles: List<VehicleWithAvailability>, category: VehicleCategory?)

    fun showProgress()
    fun hideProgress()

    fun showList()
    fun hideList()

    /** The retry surface, shown when the list could not be loaded. */
    fun showOverlay()
    fun hideOverlay()

    fun showNoConnectionError()
    fun showGenericError()
    fun showError(errorMessage: String)

    /** The trip was started: the trip screens take over at this station. */
    fun onStationIdChanged(stationId: String)

    /** The trip state is fetched again. */
    fun refreshVehicles()

    /** Closes the vehicle selection. */
    fun dismiss()
}

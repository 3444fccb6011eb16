/*
 * Builds the virtual dock unlock screen state once, at construction, from the session's current
 * trip. With no trip, errorEvent is set to true and every field keeps its initial empty or false
 * value. With a trip, it looks up the start station and exposes its title and subtitle through
 * mapped LiveData. It also formats the bike name and number. The trip status then picks the
 * message and the dock button's enabled and visible flags. No public method updates this state
 * later.
 */
package no.talrebex.bysykkel.ui.trip

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import java.util.Locale
import no.talrebex.bysykkel.ResourceProvider
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.event.SingleLiveEvent
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.pricing.StationStore

/**
 * Trip state for unlocking a vehicle at a virtual dock.
 */
class TripStateVirtualDockActionViewModel(
    private val stationsRepository: StationStore,
    private val resources: ResourceProvider
) : ViewModel() {

    private val _station = MutableLiveData<Station?>(null)
    /**
     * Yields "" whenever the station is null, including after the resume-on-wake case clears it.
     */
    val stationTitle: LiveData<String> = Transformations.map(_station) { it?.title ?: "" }
    /**
     * Locale.ROOT keeps upper-casing independent of the device locale, which matters for letters
     * such as the Turkish dotted i.
     */
    val stationSubtitle: LiveData<String> = Transformations.map(_station) { it?.subtitle?.uppercase(Locale.ROOT) ?: "" }

    val bikeName = MutableLiveData<String?>("")
    val bikeNumber = MutableLiveData<String?>("")
    val message = MutableLiveData<String?>("")
    val dockButtonEnabled = MutableLiveData<Boolean?>(false)

    val dockButtonVisible = MutableLiveData<Boolean>(false)

    val errorEvent = SingleLiveEvent<Boolean>()

    init {
        SessionState.instance.currentTrip?.let { setTrip(it) } ?: run {
            errorEvent.value = true
        }
    }

    /**
     * Shows the hold-to-unlock text while the button stays hidden and disabled.
     */
    private fun showHoldButtonDisabled() {
        val text = Gestalt.current()
            .form(resources, Gestalt.TranslationId.UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON)
        message.value = text
        dockButtonEnabled.value = false
        dockButtonVisible.value = false
    }

    /**
     * The message names the trip's vehicle description, and the button is hidden.
     */
    private fun showVehicleMessage(trip: Trip?) {
        message.value = pickupMessage(trip)
        dockButtonEnabled.value = false
        dockButtonVisible.value = false
    }

    private fun showHoldButtonEnabled() {
        val text = Gestalt.current()
            .form(resources, Gestalt.TranslationId.UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON)
        message.value = text
        dockButtonEnabled.value = true
        dockButtonVisible.value = true
    }

    private fun showHoldButtonEnabledOnResume() {
        val text = Gestalt.current()
            .form(resources, Gestalt.TranslationId.UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON)
        message.value = text
        dockButtonEnabled.value = true
        dockButtonVisible.value = true
    }

    private fun setTrip(trip: Trip) {
        _station.value = stationsRepository.getStation(trip.startStationId)

        // Worked cases: name null and number "7" gives ("7", ""); name and number both "7" gives
        // ("7", ""); name "Blue" and number "7" gives ("Blue", "7"); name "" and number null gives
        // ("?", "").
        val (bikeNameFmt, bikeNumberFmt) = if (trip.bikeName.isNullOrEmpty()) {
            Pair(trip.bikeNumber ?: "?", "")
        } else if (trip.bikeName == trip.bikeNumber) {
            Pair(trip.bikeNumber, "")
        } else {
            Pair(trip.bikeName, trip.bikeNumber)
        }

        this.bikeName.value = bikeNameFmt
        this.bikeNumber.value = bikeNumberFmt

        // Any other status leaves the message "" and the button hidden and disabled.
        when (trip.tripStatus) {
            Trip.TripStatus.AWAITING_WAKE_EVENT -> showHoldButtonEnabled()
            Trip.TripStatus.AWAITING_UNLOCK_INTERACTION -> showHoldButtonDisabled()
            Trip.TripStatus.AWAITING_VEHICLE_UNLOCK -> showVehicleMessage(trip)
            Trip.TripStatus.AWAITING_WAKE_EVENT_ON_RESUME -> {
                // Clearing the station makes stationTitle and stationSubtitle become "".
                _station.value = null
                showHoldButtonEnabledOnResume()
            }
            else -> {
                // Nothing to do
            }
        }
    }

    /**
     * Formats the vehicle description into the pickup string resource for the current Gestalt; a
     * null trip passes a null format argument.
     */
    private fun pickupMessage(trip: Trip?): String? {
        return resources.getString(
            Gestalt.current()
                .translationIdToStringRes(Gestalt.TranslationId.UNLOCK_PICKUP_NAMED_VEHICLE),
            trip?.vehicleDescription
        )
    }
}

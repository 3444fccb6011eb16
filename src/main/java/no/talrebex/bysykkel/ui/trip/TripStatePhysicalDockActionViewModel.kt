/*
 * Shows the step where the rider must act at a physical dock to start a trip. On construction and
 * on `refresh`, `loadTrip` reads the current trip from the session singleton, looks up its start
 * station and stores the dock number. It then picks one of three message builders from the trip
 * status. Each builder writes the message and the dock-button flags, and these builders read
 * `dockNumber.value`, so `loadTrip` sets that first. Station title and subtitle are derived from
 * the private station `LiveData`.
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
import no.talrebex.bysykkel.model.SystemMetadata
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.pricing.StationStore
import no.talrebex.bysykkel.trondheim.R

class TripStatePhysicalDockActionViewModel(
    private val stationsRepository: StationStore,
    private val resources: ResourceProvider
) : ViewModel() {

    companion object

    private val station = MutableLiveData<Station?>(null)
    /**
     * Gives an empty string before loading or when the store returns no station.
     */
    val stationTitle : LiveData<String> = Transformations.map(station) { stations -> stations?.title ?: "" }
    /**
     * `Locale.ROOT` keeps the uppercasing independent of the device locale.
     */
    val stationSubtitle : LiveData<String> = Transformations.map(station) { stations -> stations?.subtitle?.uppercase(Locale.ROOT) ?: "" }

    val dockNumber = MutableLiveData<String>("")

    val message = MutableLiveData<String>("")

    val sponsorVisible = MutableLiveData<Boolean>(false)
    val sponsorLogo = MutableLiveData<Int>(0)

    val dockButtonVisible = MutableLiveData<Boolean>(false)
    val dockButtonEnabled = MutableLiveData<Boolean>(false)

    /**
     * Fires `true` when the session has no current trip, and no other field is changed in that
     * case.
     */
    val errorEvent = SingleLiveEvent<Boolean>()


    init {
        loadTrip()
    }

    /**
     * Only the one sponsor constant matched here shows a logo. Any other value hides it and resets
     * the logo to 0.
     */
    private fun updateSponsor() {
        when (SessionState.instance.sponsor) {
            SystemMetadata.Sponsor.OBOS -> {
                sponsorVisible.value = true
                sponsorLogo.value = R.drawable.obos_sponsorship_logo_for_dark_background
            }
            else -> {
                sponsorVisible.value = false
                sponsorLogo.value = 0
            }
        }
    }

    /**
     * Used while awaiting the unlock interaction, so the button is hidden and disabled.
     */
    private fun showGoToDockMessage() {
            val goText = resources.getString(Gestalt.current().translationIdToStringRes(Gestalt.TranslationId.UNLOCK_GO_TO_DOCK_AND_PRESS_BUTTON), dockNumber.value?:"?")
            message.value = goText
            dockButtonVisible.value = false
            dockButtonEnabled.value = false
            updateSponsor()
    }

    private fun showPickupMessage() {
        // Joins two resource strings on separate lines, and `trimIndent` strips the shared leading
        // whitespace of the literal.
        val pickupText = """
               ${resources.getString(Gestalt.current().translationIdToStringRes(Gestalt.TranslationId.UNLOCK_PICKUP_VEHICLE_FROM_DOCK), dockNumber.value?:"?")}
               ${resources.getString(R.string.enjoy_your_trip)}
               """.trimIndent()
            message.value = pickupText
            dockButtonVisible.value = false
            dockButtonEnabled.value = false
        updateSponsor()
    }

    /**
     * Uses the same go-to-dock text but shows and enables the button. It hides the sponsor without
     * calling `updateSponsor`, so `sponsorLogo` keeps its previous value.
     */
    private fun showWakeWaitMessage() {
            val waitText = resources.getString(Gestalt.current().translationIdToStringRes(Gestalt.TranslationId.UNLOCK_GO_TO_DOCK_AND_PRESS_BUTTON), dockNumber.value?:"?")
            message.value = waitText
            dockButtonVisible.value = true
            dockButtonEnabled.value = true
            sponsorVisible.value = false

    }

    private fun loadTrip() {
        val trip = SessionState.instance.currentTrip

        if (trip == null) {
            errorEvent.value = true
            return
        }

        // Whatever `getStation` returns for the start station id, including null, becomes the
        // station value.
        station.value = stationsRepository.getStation(trip.startStationId)

        // A missing dock number is only logged; "?" is shown instead
        if ((trip.dockNumber == null) || (trip.dockNumber == "?")) {
            timber.log.Timber.w("showTripAwaitingWakeFromPhysicalDock, dockNumber=${trip.dockNumber}")
        }
        // A null dock number becomes "?", so the builders' `?:"?"` fallbacks only matter if the
        // value is cleared elsewhere.
        dockNumber.value = trip.dockNumber ?:"?"

        // Any other status leaves the message, button and sponsor fields as set by the previous
        // load.
        when(trip.tripStatus) {
            Trip.TripStatus.AWAITING_WAKE_EVENT -> {
                showWakeWaitMessage()
            }
            Trip.TripStatus.AWAITING_UNLOCK_INTERACTION -> {
                showGoToDockMessage()
            }
            Trip.TripStatus.AWAITING_VEHICLE_UNLOCK -> {
                showPickupMessage()
            }
            else -> {
            }
        }
    }

    /**
     * Re-runs the whole load, so a changed trip status or dock number in the session is reflected
     * here.
     */
    fun refresh() {
        loadTrip()
    }
}

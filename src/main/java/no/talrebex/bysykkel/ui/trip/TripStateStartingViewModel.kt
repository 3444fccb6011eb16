/*
 * Supplies the screen shown while a trip is starting. The sponsor flag, sponsor logo and message
 * are set once at construction from the session sponsor and the `TALKING_TO_VEHICLE` translation.
 * The station title and subtitle follow whatever station `loadStation` sets afterwards, and stay
 * empty until then.
 */
package no.talrebex.bysykkel.ui.trip

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import java.util.Locale

import no.talrebex.bysykkel.ResourceProvider
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.SystemMetadata
import no.talrebex.bysykkel.pricing.StationStore
import no.talrebex.bysykkel.trondheim.R

class TripStateStartingViewModel(
    private val stationsRepository: StationStore,
    resourcesProvider: ResourceProvider
) : ViewModel() {

    val sponsorVisible = MutableLiveData<Boolean>(false)
    val sponsorLogo = MutableLiveData<Int>(0)
    private val station = MutableLiveData<Station?>(null)
    val stationTitle : LiveData<String> = Transformations.map(station) { stations ->
        stations?.title ?: "" }
    /**
     * Uppercased with `Locale.ROOT`, so the device language does not change the result.
     */
    val stationSubtitle : LiveData<String> = Transformations.map(station) { stations ->
        stations?.subtitle?.uppercase(Locale.ROOT) ?: "" }
    val message = MutableLiveData<String>("")


    init {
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
        // Computed only once, so later language changes need a new instance.
        message.value = Gestalt.current()
            .form(resourcesProvider, Gestalt.TranslationId.TALKING_TO_VEHICLE)
    }

    /**
     * The nullable id is passed straight to the store, and a null result shows empty title and
     * subtitle.
     */
    fun loadStation(stationId: String?) {
        station.value = stationsRepository.getStation(stationId)
    }
}

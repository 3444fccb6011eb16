/*
 * Keeps the current trip in one LiveData and derives streams for its id, status, dock number and
 * whether a trip exists, each passing a value on only when it differs from the last. setTrip posts
 * the trip, so observers get it later on the main thread, and of two quick posts only the last may
 * arrive. A separate flag records whether the user-location map is shown.
 */
package no.talrebex.bysykkel.pricing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import no.talrebex.bysykkel.TripStateTracker
import no.talrebex.bysykkel.model.Trip

object TripState {
    private val tripSubject = MutableLiveData<Trip?>()

    /**
     * A new Trip object with the same id does not re-emit here.
     */
    private val tripIdLiveData = Transformations.distinctUntilChanged(Transformations.map(tripSubject) { trip -> trip?.id })

    private val hasActiveTripLiveData = Transformations.distinctUntilChanged(Transformations.map(tripSubject) { trip -> !(trip == null) })

    private val tripStatusLiveData = Transformations.distinctUntilChanged(Transformations.map(tripSubject) { trip -> trip?.tripStatus })


    /**
     * A null trip maps to an empty string, so this stream never emits null.
     */
    private val dockNumberLiveData = Transformations.distinctUntilChanged(Transformations.map(tripSubject) { trip -> trip?.dockNumber ?: "" })

    val tripIdLive: LiveData<String?>
        get() = tripIdLiveData

    /**
     * Dock number of current trip. Blank if there is no current trip.
     */
    val dockNumberLive: LiveData<String>
        get() = dockNumberLiveData

    val tripStatusLive: LiveData<Trip.TripStatus?>
        get() = tripStatusLiveData

    val hasActiveTripLive: LiveData<Boolean>
        get() = hasActiveTripLiveData

    private val userLocationVisibleLiveData = MutableLiveData<Boolean>()

    /** Whether the map with the user's location is on screen (set by the trip screens). */
    val userLocationVisible: LiveData<Boolean>
        get() = userLocationVisibleLiveData

    fun setUserLocationVisible(visible: Boolean) {
        userLocationVisibleLiveData.postValue(visible)
    }

    /**
     * Set the current trip.
     */
    fun setTrip(trip: Trip?) {
        TripStateTracker.logStatusChange(trip)
        tripSubject.postValue(trip)
    }
}

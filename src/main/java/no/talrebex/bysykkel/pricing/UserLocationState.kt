/*
 * Holds the latest user location in a BehaviorSubject that starts as UnknownUserLocation, so each
 * new subscriber to currentLocation gets the latest value at once, then every later
 * setUserLocation.
 */
package no.talrebex.bysykkel.pricing

import io.reactivex.subjects.BehaviorSubject
import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.UserLocation

class UserLocationState {

    /**
     * Latest known user location; starts out as [UnknownUserLocation].
     */

    private val userLocationSubject: BehaviorSubject<UserLocation> =
            BehaviorSubject.createDefault<UserLocation>(UnknownUserLocation)

    fun setUserLocation(userLocation: UserLocation) {
        userLocationSubject.onNext(userLocation)
    }

    val currentLocation: BehaviorSubject<UserLocation>
        get() = userLocationSubject
}

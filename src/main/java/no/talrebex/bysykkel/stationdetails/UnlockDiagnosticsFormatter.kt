package no.talrebex.bysykkel.stationdetails

import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.model.AbilityToUnlock
import no.talrebex.bysykkel.model.DefinedUserLocation
import no.talrebex.bysykkel.model.OnTripState
import no.talrebex.bysykkel.model.RentalDetails
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.StationType
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.UserLocation

/**
 * The rules that decide what a station offers the user: whether a vehicle can be unlocked there
 * (and if not, the first reason why), what the station offers during a trip (parking, extra time),
 * and the diagnostics text super users can show on the map.
 */
object UnlockDiagnosticsFormatter {

    /** Whether extra time can be requested on the current trip. */
    enum class ExtraTimeResult {
        ALLOWED,
        NOT_ENABLED,
        ALREADY_ACTIVE,
        MAX_ATTEMPTS_REACHED
    }

    /**
     * The first thing that keeps the user from unlocking a vehicle at the station, checked in this
     * order: the station, the account, the vehicles, the location. Null when nothing blocks the
     * unlock but the user is not at the station (outside its unlock area): the details then only
     * show the station and the way there.
     */
    fun getAbilityToUnlock(
        currentState: SessionState,
        station: Station,
        userLocation: UserLocation,
        withinUnlockBounds: Boolean,
        hasActiveTrip: Boolean
    ): AbilityToUnlock? {
        val user = currentState.currentUser
        return when {
            !station.isEnabled -> AbilityToUnlock.STATION_IS_UNAVAILABLE
            user?.isBlocked() == true -> AbilityToUnlock.ACCOUNT_SUSPENDED
            user?.hasUnpaidInvoices == true && currentState.isSuspendDebtorEnabled -> AbilityToUnlock.HAS_UNPAID_INVOICES
            user?.hasUnpaidOrders == true -> AbilityToUnlock.HAS_UNPAID_ORDERS
            user == null || !user.hasSubscription() -> AbilityToUnlock.MISSING_SUBSCRIPTION
            user.hasToAddPaymentMethod() -> AbilityToUnlock.MISSING_PAYMENT_CARD
            user.hasToUpdateExpiredPaymentMethod() -> AbilityToUnlock.EXPIRED_PAYMENT_CARD
            station.availableVehicles <= 0 -> AbilityToUnlock.NO_AVAILABLE_VEHICLES
            userLocation !is DefinedUserLocation -> AbilityToUnlock.LOCATION_IS_UNAVAILABLE
            !userLocation.isFresh() -> AbilityToUnlock.LOCATION_NOT_FRESH
            !userLocation.isAccurate() -> AbilityToUnlock.LOCATION_NOT_ACCURATE
            !withinUnlockBounds || hasActiveTrip -> null
            else -> AbilityToUnlock.UNLOCKABLE
        }
    }

    /**
     * What the station offers during a trip, once the user is inside its lock area: parking the
     * vehicle virtually where the station has room for it, or extra time when its docks are full.
     * Null when the station only shows its information (no trip, away from the station, free docks
     * to park in, or while the app is talking to the vehicle).
     */
    fun getOnTripState(
        currentState: SessionState,
        station: Station,
        communicatingWithVehicle: Boolean,
        userLocation: UserLocation,
        withinLockBounds: Boolean,
        hasActiveTrip: Boolean
    ): OnTripState? {
        if (!hasActiveTrip) {
            return null
        }
        return when {
            !station.isEnabled -> OnTripState.STATION_IS_UNAVAILABLE
            userLocation !is DefinedUserLocation -> OnTripState.LOCATION_IS_UNAVAILABLE
            !userLocation.isFresh() -> OnTripState.LOCATION_NOT_FRESH
            !userLocation.isAccurate() -> OnTripState.LOCATION_NOT_ACCURATE
            !withinLockBounds || communicatingWithVehicle -> null
            hasVirtualParkingSpace(station) ->
                if (currentState.currentTrip?.isVehicleVirtuallyCapable == true) OnTripState.VIRTUALLY_DOCKABLE
                else OnTripState.VIRTUAL_PARKING_NOT_SUPPORTED
            station.type != StationType.VIRTUAL && station.availablePhysicalDocks <= 0 -> {
                val trip = currentState.currentTrip
                if (trip != null && getExtraTimeResult(trip, currentState) == ExtraTimeResult.ALLOWED) {
                    OnTripState.REQUEST_EXTRA_TIME_ALLOWED
                } else {
                    OnTripState.REQUEST_EXTRA_TIME_NOT_ALLOWED
                }
            }
            else -> null
        }
    }

    private fun hasVirtualParkingSpace(station: Station): Boolean =
        station.type != StationType.PHYSICAL &&
            (station.hasInfiniteParkingSpace() || station.availableVirtualDocks > 0)

    /**
     * Extra time needs the system to allow it on the trip, no extra time still running, and
     * attempts left.
     */
    fun getExtraTimeResult(trip: Trip, currentState: SessionState): ExtraTimeResult {
        val rentalDetails = trip.rentalDetails
        val extraTime = currentState.extraTime
        val now = System.currentTimeMillis()
        return when {
            rentalDetails?.extraTimeEnabled != true -> ExtraTimeResult.NOT_ENABLED
            extraTime != null &&
                extraTime.createdAt.time + extraTime.durationInMinutes * MILLIS_PER_MINUTE > now ->
                ExtraTimeResult.ALREADY_ACTIVE
            hasNoAttemptsLeft(rentalDetails) -> ExtraTimeResult.MAX_ATTEMPTS_REACHED
            else -> ExtraTimeResult.ALLOWED
        }
    }

    /** True when the next extra-time request is the last one the trip allows. */
    fun isLastExtraTimeAttempt(rentalDetails: RentalDetails?): Boolean {
        val max = rentalDetails?.maxExtraTimePeriodCount ?: return false
        return (rentalDetails.extraTimePeriodCount ?: 0) + 1 >= max
    }

    private fun hasNoAttemptsLeft(rentalDetails: RentalDetails): Boolean {
        val max = rentalDetails.maxExtraTimePeriodCount ?: return false
        return (rentalDetails.extraTimePeriodCount ?: 0) >= max
    }

    /**
     * The diagnostics text for super users: the station, the user's location, whether it is inside
     * the unlock area, and what the rules above decide.
     */
    fun format(
        currentState: SessionState,
        station: Station,
        userLocation: UserLocation,
        withinUnlockBounds: Boolean,
        hasActiveTrip: Boolean
    ): String {
        val location = when (userLocation) {
            is DefinedUserLocation ->
                "%.5f, %.5f ±%.0f m, %d s old%s".format(
                    userLocation.latitude,
                    userLocation.longitude,
                    userLocation.accuracy,
                    (System.currentTimeMillis() - userLocation.time) / 1000,
                    if (userLocation.isFromMockProvider) " (mock)" else ""
                )
            UnknownUserLocation -> "unknown"
        }
        val decision = if (hasActiveTrip) {
            "on trip"
        } else {
            "unlock: " + (getAbilityToUnlock(currentState, station, userLocation, withinUnlockBounds, false)
                ?: "not at station")
        }
        return listOf(
            "station: ${station.title} (${station.remoteId})",
            "type: ${station.type}, state: ${station.state}, enabled: ${station.isEnabled}",
            "vehicles: ${station.availableVehicles}, docks: ${station.availablePhysicalDocks}" +
                " + ${station.availableVirtualDocks}, broken: ${station.brokenLocks}",
            "location: $location",
            "within unlock area: $withinUnlockBounds",
            decision
        ).joinToString("\n")
    }

    private const val MILLIS_PER_MINUTE = 60_000L
}

/*
 * Keeps a process-wide record of distinct consecutive trip statuses. A caller feeds each trip
 * update into `logStatusChange` and later asks `getCancelReason` whether the trip was awaiting
 * vehicle unlock just before its latest status. A null trip or status clears the record.
 */
package no.talrebex.bysykkel

import kotlin.collections.last

import no.talrebex.bysykkel.model.Trip

import timber.log.Timber

object TripStateTracker {
    enum class CancelReason {
        CANCEL_BECAUSE_NOT_PICKED_UP,
        CANCELED_BY_OTHER_REASON
    }

    private val statusLog = mutableListOf<Trip.TripStatus>()

    // Checks the status logged just before the latest one
    private fun lastStatusAwaitingUnlock() =
        if(statusLog.size >= 2) statusLog[statusLog.lastIndex - 1] == Trip.TripStatus.AWAITING_VEHICLE_UNLOCK else false

    fun logStatusChange(trip: Trip?) {
        val status = trip?.tripStatus
        if(status == null) {
            if(statusLog.isNotEmpty()) {
                statusLog.clear()
                Timber.tag("trip-state")
                Timber.d("Trip states log cleared.")
            }
            return
        }
        // Repeats are dropped, so updates A, A, B are stored as [A, B].
        if(statusLog.isEmpty() || status != statusLog.last()) {
            Timber.tag("trip-state")
            Timber.d("Trip#${trip!!.id} Vehicle#${trip.bikeId} (public#${trip.bikeNumber}): Changed state to $status")
            statusLog.add(status)
        }
    }

    fun getCancelReason(): CancelReason {
        // A log of [AWAITING_VEHICLE_UNLOCK, X] yields CANCEL_BECAUSE_NOT_PICKED_UP. A log holding
        // fewer than two entries always yields CANCELED_BY_OTHER_REASON.
        return if (lastStatusAwaitingUnlock())
            CancelReason.CANCEL_BECAUSE_NOT_PICKED_UP
        else CancelReason.CANCELED_BY_OTHER_REASON
    }
}

package no.talrebex.bysykkel

import timber.log.Timber

/**
 * Remembers the label of the trip screen shown last, so a hide request without a tag can name it.
 * Unlike TripStateTracker, which keeps TripStatus values, this holds the screen labels (tags).
 */
object TripStatusLogger {

    @Volatile
    private var lastLabel: String = ""

    fun log(tripId: String, label: String) {
        lastLabel = label
        Timber.d("Trip %s status: %s", tripId, label)
    }

    /** The label logged last, or "" before the first one. */
    fun lastStatus(): String = lastLabel
}

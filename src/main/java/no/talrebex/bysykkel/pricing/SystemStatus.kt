package no.talrebex.bysykkel.pricing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import timber.log.Timber
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.event.TimeFormats
import no.talrebex.bysykkel.model.SystemMetadataUpdate
import no.talrebex.bysykkel.model.WorkingHours
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Global system state
 */
object SystemStatus {

    /**
     * Whether the system requires the user's e-mail (RequiredUserInput.email).
     */
    @JvmField val refreshing = AtomicBoolean(false)

    /**
     * Last received openness status of system.
     */
    private var insideOpeningHours = SessionState.instance.isInsideOpeningHours

    /**
     * Last received working-hour indication of system.
     *
     * This is used locally when we are offline, falling back to indicate when the system is
     * opened/closed. When we are online, this is only informational - we favor server status.
     */
    internal var workingHours = SessionState.instance.workingHours

    /**
     * Why the system is closed.
     */
    var closedReason: String? = SessionState.instance.closedReason
        /**
         * Only updateMetadata changes this.
         */
        private set

    /**
     * The system's time zone id, as the last metadata gave it ("" before any).
     */
    val statusMessage: String
        get() = SessionState.instance.timezone

    /**
     * Emits the new openness status whenever it changes.
     */
    private val insideOpeningHoursLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Whether the system is open.
     *
     * Uses values from last metadata sync when online, else falls back to working hours
     * translation.
     */
    val isOpenNow: Boolean
        get() = if (ConnectivityState.isConnected) {
            // When online, the server's flag wins even if the local clock disagrees.
            insideOpeningHours
        } else {
            // When offline, openness is recomputed from the device clock on every read.
            TimeFormats.isWithinWorkingHours(Date(), workingHours)
        }

    val insideOpeningHoursLive: LiveData<Boolean>
        get() = insideOpeningHoursLiveData

    private val batteryLowLiveData = MutableLiveData(false)

    /**
     * Whether the device battery is low. It stays false until something reports the battery
     * level through setBatteryLow.
     */
    val batteryLow: LiveData<Boolean>
        get() = batteryLowLiveData

    fun setBatteryLow(batteryLow: Boolean) {
        batteryLowLiveData.postValue(batteryLow)
    }

    fun updateMetadata(systemMetadataUpdate: SystemMetadataUpdate) {
        val wasInsideOpeningHours = insideOpeningHours

        insideOpeningHours = systemMetadataUpdate.insideOpeningHours
        if (insideOpeningHours != wasInsideOpeningHours) {
            Timber.d("insideOpeningHours changed: $insideOpeningHours")
            // setValue must run on the main thread, so updateMetadata is bound to it. Observers
            // only hear changes, never the initial value read from SessionState.
            insideOpeningHoursLiveData.value = insideOpeningHours
        }

        // Overwritten on every update, so a null from the update clears the previous reason.
        closedReason = systemMetadataUpdate.closedReason

        val oldWorkingHours = workingHours
        workingHours = systemMetadataUpdate.workingHours
        if (workingHours != oldWorkingHours) {
            // A working-hours change is only logged and nothing is emitted.
            Timber.d("Working hours changed: $workingHours")
        }
    }

    fun getWorkingHours(): WorkingHours? = workingHours


    /**
     * Hands out the shared AtomicBoolean itself, so callers can compareAndSet it.
     */
    fun getRefreshing() = refreshing
    fun setRefreshing(value: Boolean) = refreshing.set(value)
}

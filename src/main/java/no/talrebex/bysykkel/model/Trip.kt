/*
 * Models a bike trip built from GraphQL trip fields through mapFields, which both from overloads
 * use. Constructor values are fixed when the trip starts, while the mutable properties hold state
 * that changes as the trip runs. updateTripFromPartial changes that state in place. The computed
 * properties read that state to choose a fetch type, an active or end state, and a vehicle label.
 * TripStatus.fromRemote turns server states into the local enum and falls back to UNKNOWN.
 */
package no.talrebex.bysykkel.model

import java.util.Date

import timber.log.Timber

import no.talrebex.bysykkel.TripQueries
import no.talrebex.bysykkel.event.TimeFormats
import no.talrebex.bysykkel.type.RemoteTripStatus
import no.talrebex.bysykkel.type.StationType
import no.talrebex.bysykkel.fragment.TripFields

/**
 * Every parameter has a default, so Trip() builds the empty instance used as a placeholder. As a
 * data class, equals, hashCode and copy cover only these constructor values, not the mutable
 * properties declared below.
 */
data class Trip(
        val id: String = "",
        val startedAt: Date? = null,
        val dockNumber: String? = null,
        val startingAtVirtualStation: Boolean = false,
        val startStationId: String? = null,
        val bikeId: String? = null,
        val bikeName: String? = null,
        val bikeNumber: String? = null,
        val vehicleCategory: VehicleCategory? = null,
        val isVehicleVirtuallyCapable: Boolean = false,
        val productSubscribedToAtTripStart: ProductPM? = null,
        val freePeriodMins: Int? = null
) {

    /**
     * These are set after construction by mapFields and overwritten by updateTripFromPartial, so
     * they are vars outside the constructor.
     */
    var endedAt: Date? = null
    var durationSeconds: Long? = null
    var endStationId: String? = null
    var tripStatus: TripStatus? = null
    var rentalDetails: RentalDetails? = null
    var vehicleBatteryCharge: Int? = null
    var paymentDocument: PaymentDocument? = null
    var nonActivePlaceholder = false

    /**
     * Reads the metered duration from rentalDetails and returns 0 when no rental details are
     * attached.
     */
    val activeTripDurationSeconds: Long
        get() = rentalDetails?.durationInSeconds ?: 0L

    /**
     * mapFields already turns a missing remote duration into 0, but a partial update can assign
     * any value here.
     */
    val endedTripDurationSeconds: Long
        get() = durationSeconds ?: 0L

    val meteredCost: Double
        get() = rentalDetails?.cost ?: 0.0

    /**
     * A partial fetch needs both the start station and bike ids already known from an earlier full
     * mapping.
     */
    private fun hasEnoughInitialStateData(): Boolean = startStationId != null && bikeId != null

    val tripFetchType: TripFetchType
        get() {
            // A partial fetch is used only for a known, non-terminal status. For example,
            // IN_PROGRESS with both ids gives PARTIAL, while COMPLETED, CANCELLED, UNKNOWN or a
            // null status gives FULL.
            val isPartialSupported: Boolean = tripStatus.let {
                it != null && it !== TripStatus.UNKNOWN && it !== TripStatus.COMPLETED && it !== TripStatus.CANCELLED
            } && hasEnoughInitialStateData()

            return when {
                isPartialSupported -> TripFetchType.PARTIAL
                else -> TripFetchType.FULL
            }
        }

    val currentActiveState: ActiveState
        get() = when {
            // 59 metered seconds gives ACTIVE_JUST_STARTED and 60 gives ACTIVE. Missing rental
            // details count as 0, so they also give ACTIVE_JUST_STARTED.
            activeTripDurationSeconds < 60 -> ActiveState.ACTIVE_JUST_STARTED
            else -> { ActiveState.ACTIVE }
        }

    val currentEndState: EndState
        get() = when {
            // Only CANCELLED maps to ENDED_CANCELLED, and every other status, null included,
            // yields ENDED.
            tripStatus === TripStatus.CANCELLED -> EndState.ENDED_CANCELLED
            else -> EndState.ENDED
        }

    val vehicleDescription: String?
        get() = getVehicleDescriptionByAttributes(bikeNumber, bikeName)

    /**
     * UNKNOWN and a null status count as not ended.
     */
    val isEnded: Boolean
        get() = tripStatus == TripStatus.CANCELLED || tripStatus == TripStatus.COMPLETED

    fun isNonActivePlaceholder(): Boolean = nonActivePlaceholder


    fun logExpiryTime(vehicleCategory: VehicleCategory) {
        // Falls back to -1 when no product was subscribed at trip start or the product gives no
        // limit for this category.
        val durationLimitInMin = productSubscribedToAtTripStart?.getPriceMatrixDurationLimitInMin(vehicleCategory) ?: -1

        Timber.d("Defined trip duration limit: $durationLimitInMin min")

        // The expiry is the start time plus the limit in minutes, as computed by
        // TimeFormats.addMinutes.
        Timber.d("Trip expiresAt ${TimeFormats.addMinutes(startedAt, durationLimitInMin)}")
    }

    /**
     * Will set new data from partialTrip, but only if it has matching id
     *
     * @param partialTrip potential update
     *
     * @return this trip
     */
    fun updateTripFromPartial(partialTrip: PartialTrip): Trip {
        // On a mismatched id the trip is logged and returned unchanged.
        if (id != partialTrip.id) {
            Timber.w("Partial id for wrong trip: current - $id, partial - ${partialTrip.id}")
            return this
        }

        // Status, duration and battery charge are copied from the partial as they are, replacing
        // whatever the full mapping set.
        tripStatus = partialTrip.tripStatus
        durationSeconds = partialTrip.durationInSeconds
        vehicleBatteryCharge = partialTrip.vehicleBatteryCharge

        // Reuses the existing RentalDetails when present, so any fields the partial does not carry
        // keep their values from the full mapping. Only the three fields below are replaced.
        rentalDetails = (rentalDetails ?: RentalDetails()).apply {
            val partialRentalDetails = partialTrip.partialRentalDetails

            durationInSeconds = partialRentalDetails.meteredDurationInSeconds
            cost = partialRentalDetails.cost
            extraTimePeriodCount = partialRentalDetails.extraTimePeriodCount
        }

        return this
    }

    enum class EndState {
        ENDED_CANCELLED,
        ENDED
    }

    enum class ActiveState {
        ACTIVE_JUST_STARTED, ACTIVE
    }

    /**
     * Local trip states. The companion's fromRemote converts server values into these.
     */
    enum class TripStatus {

        AWAITING_WAKE_EVENT,

        AWAITING_INTERACTION_CONFIRMATION,

        AWAITING_UNLOCK_INTERACTION,
        AWAITING_VEHICLE_SELECTION,
        AWAITING_VEHICLE_UNLOCK,

        IN_PROGRESS,
        AWAITING_BOLT_LOCK_ARMED,
        AWAITING_BOLT_LOCKED,
        AWAITING_VEHICLE_RESUME,
        AWAITING_WAKE_EVENT_ON_RESUME,
        AWAITING_VEHICLE_SELF_LOCK,

        BOLT_JAM_DURING_OPENING,
        BOLT_JAM_DURING_CLOSING,
        DOCKING_JAMMED,
        REMOVED_JAMMED,

        ON_HOLD,
        COMPLETED,
        CANCELLED,

        // Fallback
        UNKNOWN;

        companion object {

            /**
             * Most values map by the same name. AWAITING_LOCKED becomes
             * AWAITING_VEHICLE_SELF_LOCK, and the BOLT_JAMMED_* values become BOLT_JAM_*. A null
             * or unlisted value is logged as an error and becomes UNKNOWN.
             */
            fun fromRemote(remoteTripStatus: RemoteTripStatus?): TripStatus =
                when (remoteTripStatus) {
                    RemoteTripStatus.AWAITING_WAKE_EVENT -> TripStatus.AWAITING_WAKE_EVENT
                    RemoteTripStatus.AWAITING_INTERACTION_CONFIRMATION -> TripStatus.AWAITING_INTERACTION_CONFIRMATION
                    RemoteTripStatus.AWAITING_UNLOCK_INTERACTION -> TripStatus.AWAITING_UNLOCK_INTERACTION
                    RemoteTripStatus.AWAITING_VEHICLE_SELECTION -> TripStatus.AWAITING_VEHICLE_SELECTION
                    RemoteTripStatus.AWAITING_VEHICLE_UNLOCK -> TripStatus.AWAITING_VEHICLE_UNLOCK
                    RemoteTripStatus.IN_PROGRESS -> TripStatus.IN_PROGRESS
                    RemoteTripStatus.AWAITING_BOLT_LOCK_ARMED -> TripStatus.AWAITING_BOLT_LOCK_ARMED
                    RemoteTripStatus.AWAITING_BOLT_LOCKED -> TripStatus.AWAITING_BOLT_LOCKED
                    RemoteTripStatus.AWAITING_VEHICLE_RESUME -> TripStatus.AWAITING_VEHICLE_RESUME
                    RemoteTripStatus.AWAITING_WAKE_EVENT_ON_RESUME -> TripStatus.AWAITING_WAKE_EVENT_ON_RESUME
                    RemoteTripStatus.AWAITING_LOCKED -> TripStatus.AWAITING_VEHICLE_SELF_LOCK
                    RemoteTripStatus.BOLT_JAMMED_DURING_CLOSING -> TripStatus.BOLT_JAM_DURING_CLOSING
                    RemoteTripStatus.BOLT_JAMMED_DURING_OPENING -> TripStatus.BOLT_JAM_DURING_OPENING
                    RemoteTripStatus.DOCKING_JAMMED -> TripStatus.DOCKING_JAMMED
                    RemoteTripStatus.REMOVED_JAMMED -> TripStatus.REMOVED_JAMMED
                    RemoteTripStatus.ON_HOLD -> TripStatus.ON_HOLD
                    RemoteTripStatus.COMPLETED -> TripStatus.COMPLETED
                    RemoteTripStatus.CANCELLED -> TripStatus.CANCELLED
                    else -> {
                        Timber.e("Unknown userVehicleState received from server. State received was: $remoteTripStatus")
                        TripStatus.UNKNOWN
                    }
                }
        }
    }

    /**
     * Both from overloads funnel into mapFields, so mapping rules live in one place.
     */
    companion object {

        /**
         * Creates a Trip object from a GraphQL response.
         *
         * @param graphQlResponse trip query response
         */
        fun from(graphQlResponse: TripQueries.TripQueryData): Trip = mapFields(graphQlResponse.tripResult().fields())

        /**
         * Creates a Trip object from trip fields.
         *
         * @param tripFields trip fields fragment data
         */
        fun from(tripFields: TripFields): Trip = mapFields(tripFields)

        /**
         * Creates a placeholder trip that is marked as not active.
         *
         * @return non active placeholder
         */
        fun nonActiveTripInstance(): Trip = Trip().apply {
            // Only this flag distinguishes the placeholder from a trip built with the same
            // defaults.
            nonActivePlaceholder = true
        }

        // Falls back to "?" without a number; appends the name when it is set and differs from the number
        fun getVehicleDescriptionByAttributes(bikeNumber: String?, bikeName: String?): String? {
            // For example, number "12" with name "Blue" gives "12 (Blue)", name "12" gives "12",
            // and a null number with a blank name gives "?". Trips from mapFields without a
            // vehicle carry name "-", which is not blank, so it is appended.
            var rentedVehicleDescription = bikeNumber ?: "?"

            if (!bikeName.isNullOrBlank() && bikeName != bikeNumber) {
                rentedVehicleDescription += " ($bikeName)"
            }

            return rentedVehicleDescription
        }


        /**
         * Missing remote values are replaced rather than left null: the dock number becomes "?",
         * the bike name "-" and the bike number "". startingAtVirtualStation is true only when the
         * dock type is VIRTUAL.
         */
        private fun mapFields(tripFields: TripFields) = Trip(
                id = tripFields.id,
                startedAt = tripFields.startedAt,
                dockNumber = tripFields.startDock?.number?.toString() ?: "?",
                startingAtVirtualStation = tripFields.startDock?.type == StationType.VIRTUAL,
                startStationId = tripFields.startDock?.dockGroup?.id,
                bikeId = tripFields.vehicle?.fragments?.vehicleFields?.id,
                bikeName = tripFields.vehicle?.fragments?.vehicleFields?.name ?: "-",
                bikeNumber = tripFields.vehicle?.fragments?.vehicleFields?.number ?: "",
                vehicleCategory = VehicleCategory.fromRemote(tripFields.vehicle?.fragments?.vehicleFields?.category),
                isVehicleVirtuallyCapable = tripFields.vehicle?.fragments?.vehicleFields?.virtuallyCapable ?: false,
                productSubscribedToAtTripStart = tripFields.subscription?.product?.fragments?.productFieldsPM?.let { ProductPM.from(it) },
                freePeriodMins = tripFields.freePeriodMins).apply {
            // The mutable state is filled inside apply because these properties are not
            // constructor parameters.
            endedAt = tripFields.endedAt
            endStationId = tripFields.endDock?.dockGroup?.id
            paymentDocument = tripFields.paymentDocument?.let { PaymentDocument.fromRemote(it) }
            tripStatus = TripStatus.fromRemote(tripFields.userVehicleState)
            // A null remote duration becomes 0 so endedTripDurationSeconds reads 0 rather than
            // relying on its own fallback.
            durationSeconds = tripFields.duration?.toLong() ?: 0L
            vehicleBatteryCharge = tripFields.vehicle?.fragments?.vehicleFields?.batteryCharge
            // Unlike the other nested reads, this chain uses no safe calls, so rental details are
            // expected in every response.
            rentalDetails = RentalDetails.from(tripFields.rentalDetails.fragments.rentalDetailsFields)
        }
    }
}
